/*
 * Shows a loading animation while it loads, one per frame, the image paths queued on the next
 * screen, then hands control to that screen. enter or activate stores the previous and next
 * screens and ends the previous one if present. With an empty queue they switch straight to the
 * next screen; otherwise they make this scene current and reset messageIndex. From then on each
 * paint call drives the loading, and advanceToNext calls begin on the next screen before making it
 * current.
 */
import javax.microedition.lcdui.Font;

public final class LoadingScene extends BaseCanvas {
    private Sprite loadingImage = null;
    private Sprite pianTouImage = null;
    private AnimatedSprite loadingSprite;
    private BaseCanvas previous;
    private BaseCanvas next;
    private int messageCount;

    public LoadingScene(MahjongCanvas canvas) {
        this.canvas = canvas;
        this.loadingImage = new Sprite("/res/loading.png");
        new Sprite("/menu/logo.png");
        new Sprite("/menu/sp.png");
        new Sprite("/menu/cp.png");
        this.pianTouImage = new Sprite("/menu/piantou.png");
        this.loadingSprite = new AnimatedSprite("/res/loading.sprite", this.loadingImage.image);
        new AnimatedSprite("/menu/piantou.sprite", this.pianTouImage.image);
        this.canvas.playMusic(1);
    }

    @Override
    public void begin() {
    }

    public boolean enter(BaseCanvas previous, BaseCanvas next) {
        // A null next screen returns false and leaves all state untouched.
        if (next == null) {
            return false;
        } else {
            this.previous = previous;
            this.next = next;
            if (previous != null) {
                this.previous.end();
            }

            this.messageCount = next.imagePaths.size();
            // When nothing is queued, the next screen starts at once and this scene never becomes
            // current.
            if (this.messageCount <= 0) {
                this.advanceToNext();
            } else {
                this.canvas.currentScreen = this;
                this.messageIndex = 0;
            }

            return true;
        }
    }

    /**
     * Same steps and results as enter.
     */
    public boolean activate(BaseCanvas previous, BaseCanvas next) {
        if (next == null) {
            return false;
        } else {
            this.previous = previous;
            this.next = next;
            if (previous != null) {
                this.previous.end();
            }

            this.messageCount = next.imagePaths.size();
            if (this.messageCount <= 0) {
                this.advanceToNext();
            } else {
                this.canvas.currentScreen = this;
                this.messageIndex = 0;
            }

            return true;
        }
    }

    @Override
    public void paint() {
        boolean hasMoreWork = false;
        if (this.canvas.paused && this.canvas.active) {
            MahjongCanvas.startMusic();
        } else {
            MahjongCanvas.stopMusic();
        }

        int queuedIndex;
        this.loadingSprite.nextFrame();
        // The black background and animation are drawn only when there was a previous screen.
        if (this.previous != null) {
            this.canvas.graphics.setColor(0);
            this.canvas.graphics.fillRect(0, 0, 240, 320);
            this.loadingSprite.setPosition(48, 149);
            this.loadingSprite.paint(this.graphics);
            this.canvas.graphics.setFont(this.canvas.normalFont);
            this.canvas.graphics.setColor(16777215);
            this.canvas.graphics.setFont(Font.getDefaultFont());
            this.canvas.graphics.drawString("", 120, 220, 17);
        }

        // load one queued resource per frame
        if (this.messageIndex < this.messageCount) {
            queuedIndex = this.messageIndex;
            this.canvas.loadImage((String) this.next.imagePaths.elementAt(queuedIndex));
            ++this.messageIndex;
            hasMoreWork = true;
        }

        // The switch waits for an empty queue and the animation's last frame. With 3 queued paths,
        // frames one to three each load a path, so the fourth paint is the earliest that can
        // switch.
        if (!hasMoreWork && this.loadingSprite.getFrame() == this.loadingSprite.getFrameCount() - 1) {
            this.advanceToNext();
        }

    }

    @Override
    public void end() {
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    private void advanceToNext() {
        if (this.next != null) {
            // begin runs before the screen is made current.
            this.next.begin();
            this.canvas.currentScreen = this.next;
        }
    }
}
