/*
 * Drives the town map of a mahjong game as a state machine: onKeyPressed changes the integer state
 * and the per-screen selections, and paint, called once per frame, draws the current state and
 * advances its timers, animations and the skill test. begin must run before paint or input,
 * because it takes the images queued by the constructor from the parent in list order, builds the
 * animated sprites and picks the starting state from the parent's slots and gameFlag. Money,
 * unlocked skills, pattern and gift counts, characters and dialog texts live on the parent
 * MahjongCanvas and are changed there in place. updateMap scrolls the map, hit-tests the cursor
 * against six building boxes and is drawn under most screens, while short tips go through
 * showMessage and state 15.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every screen is laid out for a fixed 240 by 320 canvas, with positions taken either from literal
 * coordinates or from the rectangles and anchors in the sprite data (getRectX(set, index),
 * getAnchorX(index)). Graphics anchors used are the MIDP values 0 and 20 for top-left, 17 for
 * top-centre, 3 for centred, 36 for bottom-left and 40 for bottom-right, which is how the soft-key
 * images end up in the two bottom corners.
 */
public final class TownScene extends BaseCanvas {
    /**
     * Holds the shared game data and hands out images. This scene reads and writes the parent's
     * arrays and fields directly (unlocked, statValues, scores, characters, counter, optionMenu),
     * so a change made here is seen by the other screens that use the parent.
     */
    private MahjongCanvas parent;
    /**
     * Graphics for the current frame, taken from the inherited graphics field at the top of every
     * paint. The private draw helpers and updateMap draw through it and are reached only from
     * paint.
     */
    private Graphics g;

    /**
     * Held-direction flags. A press in state 7 sets one, the matching release clears it, and any
     * press in state 7 first clears all four. updateMap reads them every frame to scroll the map
     * or move the cursor by 10 pixels while a key is held.
     */
    private boolean isMovingUp = false;
    private boolean isMovingDown = false;
    private boolean isMovingLeft = false;
    private boolean isMovingRight = false;
    /**
     * Image holders filled by begin in constructor order. Each wraps an Image in .image and
     * exposes width and height, which the layout code below uses for placement and clipping.
     */
    private Sprite map0 = null;
    private Sprite arrow1 = null;
    private Sprite caidan = null;
    private Sprite touming3 = null;
    private Sprite touxiang = null;
    private Sprite back5 = null;
    private Sprite suo = null;
    private Sprite emptyHearts = null;
    private Sprite filledHearts = null;
    private Sprite yuanjiao = null;
    private Sprite sun = null;
    private Sprite queding = null;
    private Sprite anjian1 = null;
    private Sprite man = null;
    private Sprite shuzi1 = null;
    private Sprite goumai = null;
    private Sprite mjxh = null;
    private Sprite cyje = null;
    private Sprite xuxianxian = null;
    private Sprite sm = null;
    private Sprite jointBackground = null;
    private Sprite xiaoyouxi = null;
    private Sprite jnxzk = null;
    private Sprite winImage = null;
    private Sprite loseImage = null;
    private Sprite tipBox = null;
    private Sprite rim = null;
    private Sprite namePlate = null;
    /**
     * One icon per skill, loaded from /jineng/0.png to /jineng/5.png. Index i matches
     * parent.unlocked[i] and parent.levelRewards[i], and the skill tested when skillIndex is i. A
     * failed load leaves that slot null.
     */
    private Image[] skills_Image;
    /**
     * Loaded lazily when the marriage picture first shows in state 18, and set back to null once
     * that sequence reaches timer 20.
     */
    private Image marry = null;
    /**
     * Shared by the game-over picture of state 19 and the victory picture of state 20. Each
     * sequence loads its own file into it when it is null and sets it back to null at timer 20.
     */
    private Image fail = null;
    /**
     * Set in begin to a fixed 240 by 320 rather than read from the device; the centre (120, 160)
     * derived from them is where the cursor starts and where map scrolling takes over from cursor
     * movement.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Cursor position on screen. While it sits exactly at the screen centre, direction keys scroll
     * the map instead of moving the cursor. It is reset to the centre together with the scroll
     * offsets whenever a guidance dialog opens.
     */
    protected int centerX;
    protected int centerY;
    /**
     * Highlighted pause-menu row, 0 to 4 for continue, save, music, help and main menu, wrapping
     * at both ends. It is kept when the menu closes, so the menu reopens on the last row used.
     */
    private int pauseIndex;
    /**
     * Portrait shown by the opponent, gift and store screens: a character avatar from loadAvatar,
     * or the picture from loadPng when the store is entered. The draw helpers use it without a
     * null check, so it is set before each of those states is entered.
     */
    private Image img;
    /**
     * Current screen. States 0, 1 and 3 are the two-option menus of building boxes 4, 3 and 2; 2
     * the skill shop; 5 the honour screen; 6 and 17 a dialog over the map; 7 free movement; 8
     * opponent choice; 9 gift giving; 10 and 11 pattern and gift purchase; 12 the pause menu; 13
     * help pages; 14 the skill test; 15 a timed tip; 16 the rest sequence; 18, 19 and 20 the
     * marriage, game-over and victory sequences; 21 a paused screen; 22 the return-to-menu prompt.
     */
    protected int state;
    /**
     * Margins that keep the cursor on screen. It steps right only while centerX is at most 240 -
     * 22 = 218, and down only while centerY is at most 320 - 26 = 294. The test is made before the
     * 10-pixel step.
     */
    private int mapCellWidth = 22;
    private int mapCellHeight = 26;
    /**
     * Mirror of parent.counter used as the panelSprite action in state 8, so each opponent has its
     * own panel animation. Both are set to 0 when state 8 is entered and wrap together. The byte
     * cast limits it to the character count that fits a byte.
     */
    private byte menuIndex = 0;
    /**
     * State that the paused screen (state 21) returns to when any key is pressed.
     */
    protected int returnState;
    /**
     * Town map sprite. Besides being drawn, its collision boxes 0 to 5 are the building areas that
     * the cursor is tested against, and its anchors 1 to 3 place the guidance name plate.
     */
    private AnimatedSprite mapBg;
    /**
     * Cursor sprite. It is positioned at (centerX, centerY) and animated only in state 7, and its
     * box 0 is tested against the map's building boxes.
     */
    private AnimatedSprite arrow;
    /**
     * Panel sprite whose action is switched per screen. Action 8 serves both as the building label
     * (anchor 0) and as the two-option menu (anchors 1 and 2); actions from 0 upward belong to the
     * opponents in state 8, 7 to the store screens, 9 to the pause menu and 10 to gift giving.
     * Most screens play it up to its last frame before drawing text on it.
     */
    private AnimatedSprite panelSprite;
    /**
     * Full-screen layout sprite whose action selects the screen: 0 for the skill test, 2 for the
     * honour screen, 3 for the pattern shop and 4 for the skill shop. Its rectangle sets 6, 8 and
     * 9 give positions on the test, honour and skill shop screens.
     */
    private AnimatedSprite screenSprite;
    /**
     * Sun animation, advanced every third frame and drawn at (0, 0) by updateMap over the map.
     */
    private AnimatedSprite sun1;
    /**
     * Selection highlight of the skill shop. Its frame is set from skillIndex on left and right,
     * and reset to 0 whenever the shop is opened.
     */
    private AnimatedSprite jnxuanzhong;
    /**
     * Card-deal animation of the skill test. The action is the tested skill's index, and it plays
     * once up to its last frame, after which the card selection frame appears.
     */
    private AnimatedSprite dealSprite;
    /**
     * True while the cursor overlaps a building box, as found by the last updateMap call, which
     * recomputes it on every call.
     */
    private boolean arrowInRoom = false;
    /**
     * Two-stage flags of the rest sequence. The first finished dialog sets transitionStarted and
     * starts the fade. The second finished dialog sets transitionConfirmed, and once timer is at
     * least 20 stamina is restored and both flags are cleared for the next rest.
     */
    private boolean transitionStarted = false;
    private boolean transitionConfirmed = false;
    /**
     * isMarry, isDead and isWin gate the picture phase of states 18, 19 and 20. Each is cleared
     * when its state is entered and set once that dialog's advance() returns true; paint then
     * counts timer up to 20.
     */
    private boolean isMarry = false;
    private boolean isDead = false;
    private boolean isWin = false;
    /**
     * Store guidance step. It is opened by buying skill 0 and closed by leaving the pattern shop
     * with at least one first pattern owned. While it is open and statValues[0] is 0 or less,
     * every building except the store refuses entry.
     */
    protected boolean isStoreGuidanceOpen = false;
    /**
     * Keeps the name plate over the mahjong hall after the store step has ended. It is set when
     * that step closes and cleared when a fight starts from the opponent screen.
     */
    protected boolean isGuidanceFinished = false;
    /**
     * Help text wrapped into lines when help opens and set back to null when help is left. Pages
     * hold oneMaxPage lines each.
     */
    private String[] description = null;
    /**
     * Help page on show, from 0 to maxPage. It is a byte, so stepping below 0 gives -1, which the
     * up key then wraps to maxPage.
     */
    private byte currentPage = 0;
    /**
     * Index of the last help page, not the number of pages; the page indicator shows maxPage + 1
     * as the total.
     */
    private byte maxPage = 0;
    /**
     * Lines per help page. The paging arithmetic and the 20-pixel line spacing from y 45 both
     * depend on it: 11 lines end at y 245, above the page indicator at y 300.
     */
    private byte oneMaxPage = 11;
    /**
     * Used only through drawText in this class. A new instance is made on every begin.
     */
    private GameData gameData;
    /**
     * Descriptions scrolled along the bottom bar, indexed 0 to 5 by drawPlaceDescription. The
     * building boxes map to them as box 0 to 5, box 1 to 2, box 2 to 3, box 3 to 1, box 4 to 0 and
     * box 5 to 4, so the order here is not the box order.
     */
    private String[] place = new String[]{
        "怡红院：陆羽的家，与陆羽娘对话可学习游戏中的生存之道，选择休息，可恢复全部体力。", 
        "麻将馆：与美女激战的场所，可以和绝色美女展开牌技对决，也可选择给美女送礼，提升美女对自己的好感度。", 
        "麻将协会：学习技能的地方，要想习得人人眼红的麻将千术，必须通过协会的考验，也要保证身上有足够的银子。", 
        "杂货铺：贩卖千术道具的场所，这些道具都是克敌制胜的法宝，这里的奇珍异宝，也是美女的最爱。", 
        "赌馆：如果人品爆表，并且魄力超群的话，这里可是快速敛财的好地方，连穷光蛋都能翻身。", 
        "荣誉馆：所有的光辉记录都会登记在此，有时间的话，可以拿出来向朋友炫耀炫耀。"
    };
    /**
     * Map scroll offsets. The map is drawn at (offsetX - 130, offsetY - 30), so offsetX runs
     * between -130 and 130, and offsetY between -20 and about a sixteenth of the map image height.
     * At the start both are 0, and the map's top-left corner is at (-130, -30).
     */
    private int offsetX;
    private int offsetY;
    /**
     * Frame counter cycling from 1 to 201, because it is reset to 0 before the increment once it
     * passes 200. It paces animations: the cursor advances every second frame, the sun every third
     * and the test time bar every fourth.
     */
    private int counter = 0;
    /**
     * Talk dialog index. It is advanced before use, so starting from 6 the first talk shows dialog
     * 7, and after 19 it wraps to 6. The dialogs shown therefore cycle 7, 8, up to 19, then 6, 7
     * and so on.
     */
    private int talkIndex = 6;
    /**
     * Scroll distance of the place description in pixels. It is reset to 0 when the cursor leaves
     * every building, so the text starts again from the right end of the bar.
     */
    private int tipX = 0;
    /**
     * Name plate bob. bobOffset moves 1 pixel per frame, and bobStep flips at 4 and -4, giving a
     * 16-frame up-and-down cycle between -4 and 4.
     */
    private int bobOffset = 0;
    private int bobStep = 1;
    /**
     * Selected skill 0 to 5 in the skill shop, and the skill being tested in state 14. Icons are
     * laid out in two columns (i % 2) by three rows (i / 2), so skill 3 sits in column 1, row 1.
     */
    private int skillIndex = 0;
    /**
     * Highlighted option, 0 or 1, of the two-option building menus. It is reset to 0 when a menu
     * is left with back, but not when an option is confirmed.
     */
    private int star = 0;
    /**
     * Selected gift 0 to 5. It indexes parent.scores for the owned count and parent.prizeValues
     * for the price, and picks the favour gain in gift giving.
     */
    private int giftIndex = 0;
    /**
     * Gift-giving phase: 0 while the recipient is chosen, 1 while the gift is chosen. It is also
     * the panelSprite frame of action 10, so the panel changes with the phase.
     */
    private int giftStep = 0;
    /**
     * Favour gain text of the selected gift, set by drawGiftRecipient on every draw and read by
     * message 9. In state 15, drawGiftRecipient runs before that message is drawn, so the text
     * always matches the current giftIndex.
     */
    private String favorText = null;
    /**
     * Selected pattern in the pattern shop, and also the screenSprite frame showing it. It indexes
     * parent.statValues for the owned count and parent.levelSteps for the price.
     */
    private int shopItem = 0;
    /**
     * Highlighted card 0 to 8 in the skill test, wrapping at both ends; its value is compared with
     * the skill's target card.
     */
    private int cardCursor = 0;
    /**
     * Remaining time of the skill test, which is also the bar width in pixels. It starts at 158,
     * the inner width of the 160-pixel outline, and loses 1 every fourth frame until a card is
     * chosen. An untouched test therefore runs out after 158 * 4 = 632 frames.
     */
    private int gameProgress = 158;
    /**
     * Skill test result: -1 undecided, 1 passed, 2 failed. paint recomputes it every frame from
     * gameProgress, cardClicked and cardCursor.
     */
    private int miniGameResult = -1;
    /**
     * Set when confirm locks in a card. It stops the time bar, and paint then decides the result
     * from the chosen card.
     */
    private boolean cardClicked = false;
    /**
     * Tip kind. It selects both the screen drawn under the tip in state 15 and the state entered
     * after it; messageId picks the text.
     */
    private int messageType;
    private int messageId;
    /**
     * Frame count shared by the tip, the rest sequence and the ending sequences. Each resets it to
     * 0 when it starts and counts toward 20.
     */
    private int timer = 0;
    /**
     * When true, the next transition call starts again at step 1. It is set once the closing half
     * reaches step 8 and consumed by the next call.
     */
    private boolean transitionRestart = true;
    /**
     * False draws the closing half, with black squares growing in each cell; true draws the
     * opening half, with squares shrinking.
     */
    private boolean transitionOpening = false;
    /**
     * Step 1 to 8 within the current half of the fade. The rest key sets it to 1 before each new
     * fade.
     */
    private int transitionStep;

    /**
     * The entry order here must match the order of the nextImage() calls in begin. Inserting
     * or reordering a path hands every later field the wrong image.
     */
    public TownScene(MahjongCanvas parent) {
        this.parent = parent;
		// The list is stored in the inherited imagePaths field. Entry k becomes the k-th nextImage
		// result in begin.
		Vector list = this.imagePaths = new Vector();
        // Entries 0 and 1 back the map and cursor sprites. In begin each AnimatedSprite reads its
        // frames from a .sprite file with the same base name as its image.
        list.addElement("/ditu/back.png");
        list.addElement("/ditu/jiantou.png");
        list.addElement("/ui/UIbutouming.png");
        list.addElement("/ui/lian.png");
        list.addElement("/ui/anjian.png");
        list.addElement("/ui/back.png");
        list.addElement("/ui/suo.png");
        list.addElement("/ui/meihua1.png");
        list.addElement("/ui/meihua2.png");
        list.addElement("/ditu/sun.png");
        list.addElement("/anjian/queding.png");
        list.addElement("/anjian/fanhui.png");
        list.addElement("/ui/UItouming.png");
        // This entry lands in man, the gift cursor drawn 33 pixels further right for each gift
        // index.
        list.addElement("/ui/liwujiantou.png");
        list.addElement("/res/Num.png");
        list.addElement("/anjian/goumai.png");
        list.addElement("/ui/mjxh.png");
        list.addElement("/ui/cyje.png");
        list.addElement("/ui/xxhf.png");
        list.addElement("/ui/sm.png");
        list.addElement("/ui/jnxuanzhong.png");
        list.addElement("/ui/xiaoyouxi.png");
        // This is entry 22, so it lands in jnxzk, the card selection frame of the skill test,
        // while the field named rim receives /duihua/tishikuang.png further down. Pairing is by
        // position only, not by file name.
        list.addElement("/ui/rim.png");
        list.addElement("/ui/shengli.png");
        list.addElement("/ui/shibai.png");
        list.addElement("/res/tishikuang.png");
        list.addElement("/duihua/tishikuang.png");
        list.addElement("/ditu/namedi.png");

}

    public final void begin() {
        // images are handed out in the order they were listed in the constructor
        this.map0 = this.parent.nextImage();
        this.arrow1 = this.parent.nextImage();
        this.caidan = this.parent.nextImage();
        this.touming3 = this.parent.nextImage();
        this.touxiang = this.parent.nextImage();
        this.back5 = this.parent.nextImage();
        this.suo = this.parent.nextImage();
        this.emptyHearts = this.parent.nextImage();
        this.filledHearts = this.parent.nextImage();
        this.sun = this.parent.nextImage();
        this.queding = this.parent.nextImage();
        this.anjian1 = this.parent.nextImage();
        this.yuanjiao = this.parent.nextImage();
        this.man = this.parent.nextImage();
        this.shuzi1 = this.parent.nextImage();
        this.goumai = this.parent.nextImage();
        this.mjxh = this.parent.nextImage();
        this.cyje = this.parent.nextImage();
        this.xuxianxian = this.parent.nextImage();
        this.sm = this.parent.nextImage();
        this.jointBackground = this.parent.nextImage();
        this.xiaoyouxi = this.parent.nextImage();
        this.jnxzk = this.parent.nextImage();
        this.winImage = this.parent.nextImage();
        this.loseImage = this.parent.nextImage();
        this.tipBox = this.parent.nextImage();
        this.rim = this.parent.nextImage();
        this.namePlate = this.parent.nextImage();
        // The AnimatedSprites are built after every nextImage call because each needs the .image
        // of a holder filled above: the map, cursor, label panel, sun, layout, highlight and deal
        // sprites.
        this.mapBg = new AnimatedSprite("/ditu/back.sprite", this.map0.image);
        this.arrow = new AnimatedSprite("/ditu/jiantou.sprite", this.arrow1.image);
        this.panelSprite = new AnimatedSprite("/ui/UIbutouming.sprite", this.caidan.image);
        this.sun1 = new AnimatedSprite("/ditu/sun.sprite", this.sun.image);
        this.screenSprite = new AnimatedSprite("/ui/UItouming.sprite", this.yuanjiao.image);
        this.jnxuanzhong = new AnimatedSprite("/ui/jnxuanzhong.sprite", this.jointBackground.image);
        this.dealSprite = new AnimatedSprite("/ui/xiaoyouxi.sprite", this.xiaoyouxi.image);

        // Skill icons are loaded directly rather than through the parent's queue, one file per
        // skill index from 0 to 5.
        this.skills_Image = new Image[6];

        int i = 0; 
        while(i < this.skills_Image.length) {
            if (this.skills_Image[i] == null) {
                try {
                    // A missing file only prints the stack trace, leaving that entry null.
                    this.skills_Image[i] = Image.createImage(new StringBuffer("/jineng/").append(i).append(".png").toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }

        // The starting state is checked in this order: a pending marriage (slots[3] not -1) comes
        // before a game over (slots[4] equal to 11), then the first-visit intro while gameFlag is
        // false, and otherwise free movement. The slot that was read is reset to -1, so the next
        // begin does not enter that sequence again from the same slot.
        if (this.parent.slots[3] != -1) {
            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[20]);
            this.isMarry = false;
            this.state = 18;
            this.parent.slots[3] = -1;
        } else if (this.parent.slots[4] == 11) {
            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[22]);
            this.isDead = false;
            this.state = 19;
            this.parent.slots[4] = -1;
        } else if (!this.parent.gameFlag) {
            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[0]);
            this.state = 6;
        } else {
            this.state = 7;
        }

        // The cursor starts at (120, 160) with the map unscrolled and the pause row and opponent
        // index back at 0.
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.menuIndex = 0;
        this.pauseIndex = 0;
        // Cleared so that the pause key works until the first updateMap finds the cursor over a
        // building.
        this.arrowInRoom = false;

        i = 0; 
        // Every character's money is set to 10000 on each begin, so any value from before this
        // scene was entered is overwritten.
        while(i < this.parent.characters.length) {
            this.parent.characters[i].setMoney(10000);
            i++;
        }

        this.tipX = 0;
        this.gameData = new GameData();
    }

    /**
     * Shows a tip box for 20 frames and then returns to the state chosen by messageType (see the
     * end of case 15 in paint). A key press during the message returns early.
     */
    private void showMessage(int messageType, int messageIndex) {
        this.messageType = messageType;
        this.messageId = messageIndex;
        // Resetting timer restarts the full 20-frame display even if another tip was already
        // showing.
        this.timer = 0;
        this.state = 15;
    }

    // key codes: 1 left, 2 right, 4 up, 8 down, 1024 / 16384 confirm, 2048 back
    public final void onKeyPressed(int keyCode) {
        // Dispatch by state. Each case handles its own keys, and most branches return at once, so
        // the later checks in the same case do not see that press.
        switch (this.state) {
            // Talk-and-rest building menu (place 0): star 0 is talk, star 1 is rest.
            case 0: {
                if (keyCode == 1024 || keyCode == 16384) {
                    // The random dialog index, 2 or 3 from randomRange(2, 3), is used only by the
                    // rest option.
                    int random = this.parent.randomRange(2, 3);
                    if (this.star == 0) {
                        // talkIndex is advanced before the dialog is built, so the first talk
                        // after begin shows dialog 7, not 6.
                        ++this.talkIndex;
                        if (this.talkIndex > 19) {
                            this.talkIndex = 6;
                        }
                        this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[this.talkIndex]);
                        this.state = 17;
                        return;
                    }
                    if (this.star == 1) {
                        this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[random]);
                        // The fade begins with the closing half at step 1. After a completed fade
                        // transitionRestart is false, so the step set here is the one used; on the
                        // first rest the flag is true and also yields step 1.
                        this.transitionOpening = false;
                        this.transitionStep = 1;
                        this.state = 16;
                        return;
                    }
                    break;
                }
                // With only two options, left and right both toggle star between 0 and 1; the else
                // branches step it by one.
                if (keyCode == 1) {
                    if (this.star == 0) {
                        this.star = 1;
                        return;
                    } else {
                        --this.star;
                        return;
                    }
                }
                if (keyCode == 2) {
                    if (this.star == 1) {
                        this.star = 0;
                        return;
                    } else {
                        ++this.star;
                        return;
                    }
                }
                if (keyCode == 2048) {
                    this.star = 0;
                    this.state = 7;
                    return;
                }
                break;
            }
            // Mahjong hall menu. Challenge (star 0) opens opponent choice and gift (star 1) opens
            // gift giving; both start on character 0.
            case 1: {
                if (keyCode == 1024 || keyCode == 16384) {
                    // The shared opponent index is reset and its avatar loaded, so both screens
                    // open on the first character with the right portrait.
                    this.parent.counter = 0;
                    this.img = MahjongCanvas.loadAvatar(this.parent.counter);
                    switch (this.star) {
                        case 0: {
                            if (this.panelSprite.getAction() != 0) {
                                this.panelSprite.setAction((byte)0);
                            }
                            if (this.panelSprite.getFrame() != 0) {
                                this.panelSprite.setFrame((byte)0);
                            }
                            this.menuIndex = 0;
                            this.state = 8;
                            return;
                        }
                        case 1: {
                            this.giftIndex = 0;
                            this.giftStep = 0;
                            if (this.panelSprite.getAction() != 10) {
                                this.panelSprite.setAction((byte)10);
                            }
                            if (this.panelSprite.getFrame() != this.giftStep) {
                                this.panelSprite.setFrame((byte)this.giftStep);
                            }
                            // Gift giving opens behind the choose-a-recipient tip, whose type 2
                            // leads to state 9 once it ends.
                            this.showMessage(2, 4);
                            return;
                        }
                        default: return;
                    }
                }
                if (keyCode == 1) {
                    if (this.star == 0) {
                        this.star = 1;
                        return;
                    } else {
                        --this.star;
                        return;
                    }
                }
                if (keyCode == 2) {
                    if (this.star == 1) {
                        this.star = 0;
                        return;
                    } else {
                        ++this.star;
                        return;
                    }
                }
                if (keyCode == 2048) {
                    this.star = 0;
                    this.state = 7;
                    return;
                }
                break;
            }
            // Skill shop. Confirm on a skill not yet unlocked, with enough money, charges
            // levelRewards[skillIndex] before the test starts, whatever the test's outcome.
            case 2: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (!this.parent.unlocked[this.skillIndex]) {
                        if (this.parent.playerStats.getMoney() >= this.parent.levelRewards[this.skillIndex]) {
                            // screenSprite action 0 is the test layout. dealSprite switches to
                            // this skill's deal animation and rewinds it to frame 0 so that the
                            // deal plays from the start.
                            if (this.screenSprite.getAction() != 0) {
                                this.screenSprite.setAction((byte)0);
                            }
                            if (this.dealSprite.getAction() != this.skillIndex) {
                                this.dealSprite.setAction((byte)this.skillIndex);
                            }
                            if (this.dealSprite.getFrame() != 0) {
                                this.dealSprite.setFrame((byte)0);
                            }
                            this.parent.playerStats.addMoney(-this.parent.levelRewards[this.skillIndex]);
                            // Reset the test: the cursor on card 0, the full 158-pixel time bar,
                            // no card chosen and the result undecided.
                            this.cardCursor = 0;
                            this.gameProgress = 158;
                            this.cardClicked = false;
                            this.miniGameResult = -1;
                            // Buying the first skill opens the store guidance step (isStoreGuidanceOpen).
                            // While that step is open and no three-concealed-triplets pattern is
                            // owned, most buildings are blocked.
                            if (this.skillIndex == 0) {
                                this.isStoreGuidanceOpen = true;
                            }
                            this.state = 14;
                            return;
                        }
                        // Not enough money gives message 15 and an already unlocked skill gives
                        // message 16; both tips return to the skill shop.
                        this.showMessage(3, 15);
                        return;
                    }
                    this.showMessage(3, 16);
                    return;
                }
                // Left and right walk 0 to 5 in index order with wrap, which alternates between
                // the two icon columns.
                if (keyCode == 1) {
                    if (this.skillIndex == 0) {
                        this.skillIndex = 5;
                    } else {
                        --this.skillIndex;
                    }
                    this.jnxuanzhong.setFrame((byte)this.skillIndex);
                    return;
                }
                if (keyCode == 2) {
                    if (this.skillIndex == 5) {
                        this.skillIndex = 0;
                    } else {
                        ++this.skillIndex;
                    }
                    this.jnxuanzhong.setFrame((byte)this.skillIndex);
                    return;
                }
                // Up and down walk the grid column by column. Down goes 0, 2, 4 through the left
                // column, then 1, 3, 5 through the right, and back to 0; up is the reverse cycle.
                if (keyCode == 4) {
                    if (this.skillIndex == 0) {
                        this.skillIndex = 5;
                        return;
                    }
                    if (this.skillIndex == 5) {
                        this.skillIndex = 3;
                        return;
                    }
                    if (this.skillIndex == 3) {
                        this.skillIndex = 1;
                        return;
                    }
                    if (this.skillIndex == 1) {
                        this.skillIndex = 4;
                        return;
                    }
                    if (this.skillIndex == 4) {
                        this.skillIndex = 2;
                        return;
                    }
                    if (this.skillIndex == 2) {
                        this.skillIndex = 0;
                        return;
                    }
                    break;
                }
                if (keyCode == 8) {
                    if (this.skillIndex == 0) {
                        this.skillIndex = 2;
                        return;
                    }
                    if (this.skillIndex == 2) {
                        this.skillIndex = 4;
                        return;
                    }
                    if (this.skillIndex == 4) {
                        this.skillIndex = 1;
                        return;
                    }
                    if (this.skillIndex == 1) {
                        this.skillIndex = 3;
                        return;
                    }
                    if (this.skillIndex == 3) {
                        this.skillIndex = 5;
                        return;
                    }
                    if (this.skillIndex == 5) {
                        this.skillIndex = 0;
                        return;
                    }
                    break;
                }
                // Back during the store guidance step, with skill 0 unlocked and no first pattern
                // owned, recentres the view and plays guidance dialog 23. Since gameFlag is then
                // true, finishing it goes straight to the map.
                if (keyCode == 2048) {
                    if (this.parent.unlocked[0] && this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                        this.centerX = this.screenWidth >> 1;
                        this.centerY = this.screenHeight >> 1;
                        this.offsetX = 0;
                        this.offsetY = 0;
                        this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[23]);
                        this.state = 6;
                        return;
                    }
                    this.state = 7;
                    return;
                }
                break;
            }
            // Store menu. Patterns (star 0) open the pattern shop on item 0 and gifts (star 1) the
            // gift shop on gift 0; both use panelSprite action 7, with frames 0 and 1.
            case 3: {
                if (keyCode == 1024 || keyCode == 16384) {
                    switch (this.star) {
                        case 0: {
                            if (this.panelSprite.getAction() != 7) {
                                this.panelSprite.setAction((byte)7);
                            }
                            if (this.panelSprite.getFrame() != 0) {
                                this.panelSprite.setFrame((byte)0);
                            }
                            if (this.screenSprite.getAction() != 3) {
                                this.screenSprite.setAction((byte)3);
                            }
                            this.shopItem = 0;
                            if (this.screenSprite.getFrame() != 0) {
                                this.screenSprite.setFrame((byte)this.shopItem);
                            }
                            this.state = 10;
                            return;
                        }
                        case 1: {
                            if (this.panelSprite.getAction() != 7) {
                                this.panelSprite.setAction((byte)7);
                            }
                            if (this.panelSprite.getFrame() != 1) {
                                this.panelSprite.setFrame((byte)1);
                            }
                            this.giftIndex = 0;
                            this.state = 11;
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                if (keyCode == 2048) {
                    this.star = 0;
                    this.state = 7;
                    return;
                }
                if (keyCode == 1) {
                    if (this.star == 0) {
                        this.star = 1;
                        return;
                    } else {
                        --this.star;
                        return;
                    }
                }
                if (keyCode == 2) {
                    if (this.star == 1) {
                        this.star = 0;
                        return;
                    } else {
                        ++this.star;
                        return;
                    }
                }
                break;
            }
            // The honour screen responds only to back.
            case 5: {
                if (keyCode == 2048) {
                    this.state = 7;
                    return;
                }
                break;
            }
            // Dialog over the map. On the first visit, finishing it sets gameFlag and shows the
            // money tip, whose type 5 plays dialog 1 back in this state. The second pass ends on
            // the map because gameFlag is now true.
            case 6: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        if (!this.parent.gameFlag) {
                            this.parent.gameFlag = true;
                            this.showMessage(5, 18);
                            return;
                        }
                        this.state = 7;
                        return;
                    }
                }
                break;
            }
            // Every press in this state first clears all four movement flags, so only the most
            // recently pressed direction stays held.
            case 7: {
                this.isMovingUp = false;
                this.isMovingDown = false;
                this.isMovingLeft = false;
                this.isMovingRight = false;
                switch (keyCode) {
                    default: {
                        return;
                    }
                    case 1024:
                    case 16384: {
                        // Confirm tests the cursor against building boxes 0 to 5 in turn: box 0
                        // opens the honour screen, 1 the skill shop, 2 the store, 3 the mahjong
                        // hall, 4 the talk-and-rest menu and 5 the casino.
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)0)) {
                            // Every building except the skill shop needs skill 0 unlocked, and
                            // message 23 points the player there. All but the store are also
                            // closed during the store guidance step while statValues[0] is 0 or
                            // less, with message 24. Both tips use type 8, which returns to the
                            // map.
                            if (!this.parent.unlocked[0]) {
                                this.showMessage(8, 23);
                            } else if (this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                                this.showMessage(8, 24);
                            } else {
                                if (this.screenSprite.getAction() != 2) {
                                    this.screenSprite.setAction((byte)2);
                                }
                                this.state = 5;
                            }
                        }
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)1)) {
                            if (this.parent.unlocked[0] && this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                                this.showMessage(8, 24);
                            } else {
                                if (this.screenSprite.getAction() != 4) {
                                    this.screenSprite.setAction((byte)4);
                                }
                                if (this.jnxuanzhong.getFrame() != 0) {
                                    this.jnxuanzhong.setFrame((byte)0);
                                }
                                this.skillIndex = 0;
                                // The skill shop opens behind the choose-a-skill tip (message 14),
                                // with skill 0 selected and the highlight rewound.
                                this.showMessage(3, 14);
                            }
                        }
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)2)) {
                            if (!this.parent.unlocked[0]) {
                                this.showMessage(8, 23);
                            } else {
                                this.img = MahjongCanvas.loadPng("touxiang/laobanniang");
                                if (this.panelSprite.getAction() != 8) {
                                    this.panelSprite.setAction((byte)8);
                                }
                                if (this.panelSprite.getFrame() != 0) {
                                    this.panelSprite.setFrame((byte)0);
                                }
                                this.state = 3;
                            }
                        }
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)3)) {
                            if (!this.parent.unlocked[0]) {
                                this.showMessage(8, 23);
                            } else if (this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                                this.showMessage(8, 24);
                            } else {
                                if (this.panelSprite.getAction() != 8) {
                                    this.panelSprite.setAction((byte)8);
                                }
                                if (this.panelSprite.getFrame() != 0) {
                                    this.panelSprite.setFrame((byte)0);
                                }
                                this.state = 1;
                            }
                        }
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)4)) {
                            if (!this.parent.unlocked[0]) {
                                this.showMessage(8, 23);
                            } else if (this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                                this.showMessage(8, 24);
                            } else {
                                if (this.panelSprite.getAction() != 8) {
                                    this.panelSprite.setAction((byte)8);
                                }
                                if (this.panelSprite.getFrame() != 0) {
                                    this.panelSprite.setFrame((byte)0);
                                }
                                this.state = 0;
                            }
                        }
                        if (AnimatedSprite.collides(this.arrow, (byte)0, this.mapBg, (byte)5)) {
                            if (!this.parent.unlocked[0]) {
                                this.showMessage(8, 23);
                                return;
                            }
                            if (this.parent.statValues[0] <= 0 && this.isStoreGuidanceOpen) {
                                this.showMessage(8, 24);
                                return;
                            }
                            // The casino is entered through the loading scene; this scene is
                            // passed as the one to come back to.
                            this.parent.loadingScene.enter(this, this.parent.casinoScreen);
                            return;
                        }
                        return;
                    }
                    // A direction press only sets its flag; updateMap does the movement each frame
                    // until the key is released.
                    case 1: {
                        this.isMovingLeft = true;
                        return;
                    }
                    case 2: {
                        this.isMovingRight = true;
                        return;
                    }
                    case 4: {
                        this.isMovingUp = true;
                        return;
                    }
                    case 8: {
                        this.isMovingDown = true;
                        return;
                    }
                    case 2048: {
                        // The pause menu opens only while the cursor is outside every building,
                        // because panelSprite is then not showing a building label.
                        if (!this.arrowInRoom) {
                            if (this.panelSprite.getAction() != 9) {
                                this.panelSprite.setAction((byte)9);
                            }
                            this.isMovingUp = false;
                            this.isMovingDown = false;
                            this.isMovingLeft = false;
                            this.isMovingRight = false;
                            this.state = 12;
                        }
                        return;
                    }
                }
            }
            // Only an unlocked character can be challenged. The fight screen is reset and entered
            // through the loading scene with this scene to come back to, and starting a fight
            // clears isGuidanceFinished, which removes the name plate. A locked character gives
            // message 17.
            case 8: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.characters[this.parent.counter].isUnlocked()) {
                        this.isGuidanceFinished = false;
                        this.parent.fightScreen.reset();
                        this.parent.loadingScene.enter(this, this.parent.fightScreen);
                    } else {
                        this.showMessage(4, 17);
                    }
                    this.isMovingUp = false;
                    this.isMovingDown = false;
                    this.isMovingLeft = false;
                    this.isMovingRight = false;
                    return;
                }
                // parent.counter and menuIndex move together and wrap at both ends. menuIndex also
                // selects the panelSprite action, so each character gets its own animation.
                if (keyCode == 1) {
                    if (this.parent.counter == 0) {
                        this.parent.counter = this.parent.characters.length - 1;
                        this.menuIndex = (byte)(this.parent.characters.length - 1);
                    } else {
                        --this.parent.counter;
                        --this.menuIndex;
                    }
                    this.img = MahjongCanvas.loadAvatar(this.parent.counter);
                    this.panelSprite.setAction(this.menuIndex);
                    return;
                }
                if (keyCode == 2) {
                    if (this.parent.counter == this.parent.characters.length - 1) {
                        this.parent.counter = 0;
                        this.menuIndex = 0;
                    } else {
                        ++this.parent.counter;
                        ++this.menuIndex;
                    }
                    this.img = MahjongCanvas.loadAvatar(this.parent.counter);
                    this.panelSprite.setAction(this.menuIndex);
                    return;
                }
                if (keyCode != 2048) break;
                this.star = 0;
                this.state = 7;
                return;
            }
            // Gift giving has two phases held in giftStep: 0 picks the recipient and 1 picks the
            // gift.
            case 9: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.characters[this.parent.counter].isUnlocked()) {
                        // Confirm in phase 0 only moves to phase 1. In phase 1 it needs favour
                        // below 100 and an owned gift, uses one gift up and adds 2, 4, 6, 8, 10 or
                        // 20 favour for gifts 0 to 5, capped at 100. For example, favour 95 with
                        // gift 5 gives 115, which is stored as 100.
                        if (this.giftStep == 0) {
                            this.giftStep = 1;
                            this.panelSprite.setFrame((byte)this.giftStep);
                            this.showMessage(2, 5);
                        } else if (this.parent.characters[this.parent.counter].getFavor() < 100) {
                            if (this.parent.scores[this.giftIndex] > 0) {
                                --this.parent.scores[this.giftIndex];
                                if (this.parent.scores[this.giftIndex] <= 0) {
                                    this.parent.scores[this.giftIndex] = 0;
                                }
                                switch (this.giftIndex) {
                                    case 0: {
                                        this.parent.characters[this.parent.counter].addFavor(2);
                                        break;
                                    }
                                    case 1: {
                                        this.parent.characters[this.parent.counter].addFavor(4);
                                        break;
                                    }
                                    case 2: {
                                        this.parent.characters[this.parent.counter].addFavor(6);
                                        break;
                                    }
                                    case 3: {
                                        this.parent.characters[this.parent.counter].addFavor(8);
                                        break;
                                    }
                                    case 4: {
                                        this.parent.characters[this.parent.counter].addFavor(10);
                                        break;
                                    }
                                    case 5: {
                                        this.parent.characters[this.parent.counter].addFavor(20);
                                    }
                                }
                                if (this.parent.characters[this.parent.counter].getFavor() >= 100) {
                                    this.parent.characters[this.parent.counter].setFavor(100);
                                }
                                this.showMessage(2, 9);
                            } else {
                                this.showMessage(2, 7);
                            }
                        } else {
                            this.showMessage(2, 8);
                        }
                    } else {
                        this.showMessage(2, 6);
                    }
                    return;
                }
                // Back steps from phase 1 to phase 0, and from phase 0 out to the map.
                if (keyCode == 2048) {
                    if (this.giftStep == 1) {
                        this.giftStep = 0;
                        this.panelSprite.setFrame((byte)this.giftStep);
                    } else {
                        this.star = 0;
                        this.state = 7;
                    }
                    return;
                }
                // In phase 0, left and right change the recipient, wrapping over
                // parent.characters, and reload the avatar. In phase 1 they move the gift cursor
                // over 0 to 5.
                if (keyCode == 1) {
                    if (this.giftStep == 0) {
                        if (this.parent.counter == 0) {
                            this.parent.counter = this.parent.characters.length - 1;
                        } else {
                            --this.parent.counter;
                        }
                        this.img = MahjongCanvas.loadAvatar(this.parent.counter);
                    } else {
                        if (this.giftIndex == 0) {
                            this.giftIndex = 5;
                            return;
                        }
                        --this.giftIndex;
                    }
                    return;
                }
                if (keyCode == 2) {
                    if (this.giftStep == 0) {
                        if (this.parent.counter == this.parent.characters.length - 1) {
                            this.parent.counter = 0;
                        } else {
                            ++this.parent.counter;
                        }
                        this.img = MahjongCanvas.loadAvatar(this.parent.counter);
                    } else {
                        if (this.giftIndex == 5) {
                            this.giftIndex = 0;
                            return;
                        }
                        ++this.giftIndex;
                    }
                    return;
                }
                break;
            }
            // Buying a pattern needs money for levelSteps[shopItem] and fewer than 9 owned. Money
            // is checked first, so a player who is short of money at the cap sees message 1, not
            // the cap message 0.
            case 10: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.playerStats.getMoney() >= this.parent.levelSteps[this.shopItem]) {
                        if (this.parent.statValues[this.shopItem] < 9) {
                            this.parent.playerStats.addMoney(-this.parent.levelSteps[this.shopItem]);
                            this.parent.statValues[this.shopItem]++;
                            this.showMessage(0, 20);
                        } else {
                            this.showMessage(0, 0);
                        }
                    } else {
                        this.showMessage(0, 1);
                    }
                    return;
                }
                if (keyCode == 2048) {
                    this.star = 0;
                    // Buying the first pattern while the store guidance step is open ends that
                    // step. It plays dialog 24 and sets isGuidanceFinished, which moves the map name
                    // plate on to the mahjong hall.
                    if (this.parent.unlocked[0] && this.parent.statValues[0] > 0 && this.isStoreGuidanceOpen) {
                        this.centerX = this.screenWidth >> 1;
                        this.centerY = this.screenHeight >> 1;
                        this.offsetX = 0;
                        this.offsetY = 0;
                        this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[24]);
                        this.isStoreGuidanceOpen = false;
                        this.isGuidanceFinished = true;
                        this.state = 6;
                        return;
                    }
                    this.state = 7;
                    return;
                }
                // Left/right wrap over the frames of screenSprite's current action, so the number of
                // shop items follows the sprite data.
                if (keyCode == 1) {
                    if (this.shopItem == 0) {
                        this.shopItem = this.screenSprite.getFrameCount() - 1;
                    } else {
                        --this.shopItem;
                    }
                    this.screenSprite.setFrame((byte)this.shopItem);
                    return;
                }
                if (keyCode == 2) {
                    if (this.shopItem == this.screenSprite.getFrameCount() - 1) {
                        this.shopItem = 0;
                    } else {
                        ++this.shopItem;
                    }
                    this.screenSprite.setFrame((byte)this.shopItem);
                    return;
                }
                // Up and down use the same column-wise cycle as the skill grid: down goes 0, 2, 4,
                // 1, 3, 5 and back to 0.
                if (keyCode == 4) {
                    if (this.shopItem == 0) {
                        this.shopItem = 5;
                    } else if (this.shopItem == 5) {
                        this.shopItem = 3;
                    } else if (this.shopItem == 3) {
                        this.shopItem = 1;
                    } else if (this.shopItem == 1) {
                        this.shopItem = 4;
                    } else if (this.shopItem == 4) {
                        this.shopItem = 2;
                    } else if (this.shopItem == 2) {
                        this.shopItem = 0;
                    }
                    this.screenSprite.setFrame((byte)this.shopItem);
                    return;
                }
                if (keyCode == 8) {
                    if (this.shopItem == 0) {
                        this.shopItem = 2;
                    } else if (this.shopItem == 2) {
                        this.shopItem = 4;
                    } else if (this.shopItem == 4) {
                        this.shopItem = 1;
                    } else if (this.shopItem == 1) {
                        this.shopItem = 3;
                    } else if (this.shopItem == 3) {
                        this.shopItem = 5;
                    } else if (this.shopItem == 5) {
                        this.shopItem = 0;
                    }
                    this.screenSprite.setFrame((byte)this.shopItem);
                    return;
                }
                break;
            }
            // Gift purchase mirrors pattern purchase, with prizeValues for the price and
            // parent.scores for the owned count, also capped at 9. Gift giving spends from the
            // same scores array.
            case 11: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.playerStats.getMoney() >= this.parent.prizeValues[this.giftIndex]) {
                        if (this.parent.scores[this.giftIndex] < 9) {
                            this.parent.playerStats.addMoney(-this.parent.prizeValues[this.giftIndex]);
                            this.parent.scores[this.giftIndex]++;
                            this.showMessage(1, 21);
                        } else {
                            this.showMessage(1, 2);
                        }
                    } else {
                        this.showMessage(1, 3);
                    }
                    return;
                }
                if (keyCode == 2048) {
                    this.star = 0;
                    this.state = 7;
                    return;
                }
                // Left and right wrap the gift cursor over 0 to 5, and drawGiftPurchase moves the
                // cursor image 33 pixels per step.
                if (keyCode == 1) {
                    if (this.giftIndex == 0) {
                        this.giftIndex = 5;
                        return;
                    }
                    --this.giftIndex;
                    return;
                }
                if (keyCode == 2) {
                    if (this.giftIndex == 5) {
                        this.giftIndex = 0;
                        return;
                    }
                    ++this.giftIndex;
                    return;
                }
                break;
            }
            // Pause menu, opened from the map only while the cursor is outside every building.
            case 12: {
                if (keyCode == 1024 || keyCode == 16384) {
                    switch (this.pauseIndex) {
                        case 0: {
                            this.state = 7;
                            return;
                        }
                        case 1: {
                            // The game is saved, then the save-succeeded label is shown on the
                            // building-label panel (action 8); tip type 6 returns to the map.
                            this.parent.saveGame();
                            if (this.panelSprite.getAction() != 8) {
                                this.panelSprite.setAction((byte)8);
                            }
                            this.showMessage(6, 19);
                            return;
                        }
                        // This option toggles the music flag. paint starts or stops music
                        // from it every frame.
                        case 2: {
                            if (!this.parent.paused) {
                                this.parent.paused = true;
                            } else {
                                this.parent.paused = false;
                            }
                            return;
                        }
                        case 3: {
                            // Help text is wrapped to 176 pixels with the normal font each time
                            // help opens. maxPage is the last page index: 22 lines give 22 % 11 ==
                            // 0 and maxPage 1, while 23 lines give 23 / 11 = 2, so pages 0 to 2.
                            this.description = MahjongCanvas.wrapText("地图建筑功能介绍\n麻将馆：挑战美女，赠送礼物\n怡红院：恢复体力，帮助对话\n杂货铺：购买牌型，购买礼物\n麻将协会：学习技能\n赌馆：赌博挣钱\n荣誉馆：查看当前荣誉\n操作说明\n方向键上：向上移动\n方向键下：向下移动\n方向键左：向左移动\n方向键右：向右移动\n中键：选择\n左软键：确定\n右软键：调出菜单/返回\n", 176, this.parent.normalFont);
                            this.currentPage = 0;
                            if (this.description.length % this.oneMaxPage == 0) {
                                this.maxPage = (byte)(this.description.length / this.oneMaxPage - 1);
                            } else {
                                this.maxPage = (byte)(this.description.length / this.oneMaxPage);
                            }
                            this.state = 13;
                            return;
                        }
                        // Main menu asks for confirmation first in state 22.
                        case 4: {
                            this.state = 22;
                        }
                    }
                    return;
                }
                // Up and down wrap over the five rows 0 to 4.
                if (keyCode == 4) {
                    if (this.pauseIndex == 0) {
                        this.pauseIndex = 4;
                        return;
                    }
                    --this.pauseIndex;
                    return;
                }
                if (keyCode == 8) {
                    if (this.pauseIndex == 4) {
                        this.pauseIndex = 0;
                        return;
                    }
                    ++this.pauseIndex;
                    return;
                }
                if (keyCode == 2048) {
                    this.state = 7;
                    return;
                }
                break;
            }
            // Both confirm codes and down turn to the next page, wrapping from the last page to
            // the first. Back drops the wrapped text and returns to the pause menu.
            case 13: {
                if (keyCode == 1024 || keyCode == 16384 || keyCode == 8) {
                    ++this.currentPage;
                    if (this.currentPage > this.maxPage) {
                        this.currentPage = 0;
                    }
                    return;
                }
                if (keyCode == 4) {
                    --this.currentPage;
                    if (this.currentPage < 0) {
                        this.currentPage = this.maxPage;
                    }
                    return;
                }
                if (keyCode != 2048) break;
                this.description = null;
                this.state = 12;
                return;
            }
            case 14: {
                if (keyCode == 1024 || keyCode == 16384) {
                    // While the result is undecided, confirm locks in the highlighted card. It
                    // unlocks the skill only if the card index matches that skill's target: 1, 7,
                    // 3, 3, 1, 3 for skills 0..5. The win or loss itself is decided in
                    // paint.
                    if (this.miniGameResult == -1) {
                        this.cardClicked = true;
                        if (this.skillIndex == 0 && this.cardCursor == 1) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        if (this.skillIndex == 1 && this.cardCursor == 7) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        if (this.skillIndex == 2 && this.cardCursor == 3) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        if (this.skillIndex == 3 && this.cardCursor == 3) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        if (this.skillIndex == 4 && this.cardCursor == 1) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        if (this.skillIndex == 5 && this.cardCursor == 3) {
                            this.parent.unlocked[this.skillIndex] = true;
                            return;
                        }
                        break;
                    }
                    // Once the test is decided, confirm returns to the skill shop with skill 0
                    // selected, the shop layout restored and the highlight rewound.
                    if (this.miniGameResult != 1 && this.miniGameResult != 2) break;
                    if (this.screenSprite.getAction() != 4) {
                        this.screenSprite.setAction((byte)4);
                    }
                    if (this.jnxuanzhong.getFrame() != 0) {
                        this.jnxuanzhong.setFrame((byte)0);
                    }
                    this.skillIndex = 0;
                    this.state = 2;
                    return;
                }
                // The cursor moves over 9 cards, 0 to 8 with wrap, only while the result is still
                // undecided.
                if (keyCode == 1) {
                    if (this.miniGameResult == -1) {
                        if (this.cardCursor == 0) {
                            this.cardCursor = 8;
                            return;
                        }
                        --this.cardCursor;
                        return;
                    }
                } else {
                    if (keyCode != 2 || this.miniGameResult != -1) break;
                    if (this.cardCursor == 8) {
                        this.cardCursor = 0;
                        return;
                    }
                    ++this.cardCursor;
                    return;
                }
                break;
            }
            // Any key ends a tip early for the types listed here. Types 5, 6 and 7 have no case,
            // so their tips run the full 20 frames, because only paint moves them on.
            case 15: {
                switch (this.messageType) {
                    case 0: {
                        this.state = 10;
                        return;
                    }
                    case 1: {
                        this.state = 11;
                        return;
                    }
                    case 2: {
                        this.state = 9;
                        return;
                    }
                    case 3: {
                        this.state = 2;
                        return;
                    }
                    case 4: {
                        this.state = 8;
                        return;
                    }
                    case 8: {
                        this.state = 7;
                        return;
                    }
                }
                return;
            }
            // Rest sequence. The first time advance() returns true the fade starts, and paint then
            // shows tip 22 and opens a second dialog with timer left at 21. Finishing that one
            // sets transitionConfirmed, and because timer is at least 20 stamina is set to 100 and
            // the flags are cleared.
            case 16: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        if (this.transitionStarted) {
                            this.transitionConfirmed = true;
                        } else {
                            this.transitionStarted = true;
                            this.timer = 0;
                        }
                        if (this.timer >= 20 && this.transitionConfirmed) {
                            this.parent.playerStats.setStamina(100);
                            this.state = 7;
                            this.transitionStarted = false;
                            this.transitionConfirmed = false;
                            return;
                        }
                    }
                }
                break;
            }
            // Talk dialog, which returns to the map once advance() returns true.
            case 17: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        this.state = 7;
                        return;
                    }
                }
                break;
            }
            // Finishing the marriage dialog starts its picture phase in paint from timer 0.
            case 18: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        this.timer = 0;
                        this.isMarry = true;
                        return;
                    }
                }
                break;
            }
            case 19: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        this.timer = 0;
                        this.isDead = true;
                        return;
                    }
                }
                break;
            }
            case 20: {
                if (keyCode == 1024 || keyCode == 16384) {
                    if (this.parent.optionMenu.advance()) {
                        this.timer = 0;
                        this.isWin = true;
                        return;
                    }
                }
                break;
            }
            // Any key resumes the game: it sets parent.active, which paint requires before music
            // can start, and restores returnState.
            case 21: {
                this.parent.active = true;
                this.state = this.returnState;
                return;
            }
            // Only key code 1024 confirms here, not 16384; back returns to the pause menu.
            case 22: {
                if (keyCode == 1024) {
                    this.parent.loadingScene.enter(this, this.parent.menuScreen);
                    return;
                } else if (keyCode == 2048) {
                    this.state = 12;
                }
                break;
            }
        }
    }

    /**
     * Releasing a direction clears only its own flag. It applies in every state, and releases of
     * other keys are ignored.
     */
    public final void onKeyReleased(int keyCode) {
        switch(keyCode) {
        case 1: {
            this.isMovingLeft = false;
            return;
        }
        case 2: {
            this.isMovingRight = false;
            return;
        }
        case 4: {
            this.isMovingUp = false;
            return;
        }
        case 8: {
            this.isMovingDown = false;
            return;
        }
            default:
    }
}
    /**
     * Releases the images handed out by the parent and drops the sprites built in begin. begin
     * must run again before this scene is painted, since paint and updateMap dereference them.
     */
    public final void end() {
        if (this.parent != null) {
            this.parent.clearImages();
        }
        this.img = null;
        this.mapBg = null;
        this.arrow = null;
        this.panelSprite = null;
        this.screenSprite = null;
        this.sun1 = null;
        this.jnxuanzhong = null;
        this.dealSprite = null;
        this.skills_Image = null;
    }

    /**
     * Called once per frame: draws the screen for the current state, advances that state's timers
     * and animations, then starts or stops music.
     */
    public final void paint() {
        // The frame's Graphics is fetched anew and the normal font set before any drawing, so
        // every state starts from the same font.
        this.g = this.graphics;
        this.g.setFont(this.parent.normalFont);
        if (this.counter > 200) {
            this.counter = 0;
        }
        ++this.counter;
        switch (this.state) {
            // States 0, 1 and 3 share one pattern: draw the map, play panelSprite up to its last
            // frame, then draw both labels in 0xC66200 and redraw the selected one over it in
            // 0xFFF000.
            case 0: {
                updateMap();
                if (this.panelSprite.getFrame() < this.panelSprite.getFrameCount() - 1) {
                    this.panelSprite.nextFrame();
                }
                this.panelSprite.paint(this.g);
                if (this.panelSprite.getFrame() == this.panelSprite.getFrameCount() - 1) {
                    this.gameData.drawText("对话", 0xC66200, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                    this.gameData.drawText("休息", 0xC66200, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                    switch (this.star) {
                        case 0: {
                            this.gameData.drawText("对话", 0xFFF000, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                            break;
                        }
                        case 1: {
                            this.gameData.drawText("休息", 0xFFF000, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                        }
                    }
                }
                break;
            }
            case 1: {
                updateMap();
                if (this.panelSprite.getFrame() < this.panelSprite.getFrameCount() - 1) {
                    this.panelSprite.nextFrame();
                }
                this.panelSprite.paint(this.g);
                if (this.panelSprite.getFrame() == this.panelSprite.getFrameCount() - 1) {
                    this.gameData.drawText("挑战", 0xC66200, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                    this.gameData.drawText("送礼", 0xC66200, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                    switch (this.star) {
                        case 0: {
                            this.gameData.drawText("挑战", 0xFFF000, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                            break;
                        }
                        case 1: {
                            this.gameData.drawText("送礼", 0xFFF000, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                        }
                    }
                }
                break;
            }
            case 2: {
                drawSkillShop();
                break;
            }
            case 3: {
                updateMap();
                if (this.panelSprite.getFrame() < this.panelSprite.getFrameCount() - 1) {
                    this.panelSprite.nextFrame();
                }
                this.panelSprite.paint(this.g);
                if (this.panelSprite.getFrame() == this.panelSprite.getFrameCount() - 1) {
                    this.gameData.drawText("牌型", 0xC66200, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                    this.gameData.drawText("礼物", 0xC66200, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                    switch (this.star) {
                        case 0: {
                            this.gameData.drawText("牌型", 0xFFF000, this.panelSprite.getAnchorX(1) - 12, this.panelSprite.getAnchorY(1), 12, this.g);
                            break;
                        }
                        case 1: {
                            this.gameData.drawText("礼物", 0xFFF000, this.panelSprite.getAnchorX(2) - 12, this.panelSprite.getAnchorY(2), 12, this.g);
                        }
                    }
                }
                break;
            }
            // Honour screen on screenSprite action 2: money and points from the parent, icons of
            // unlocked skills and the names of conquered characters.
            case 5: {
                this.g.setColor(0);
                this.g.fillRect(0, 0, 240, 320);
                this.g.drawImage(this.back5.image, 0, 0, 0);
                this.screenSprite.paint(this.g);
                MahjongCanvas.drawNumber(this.g, this.parent.money, this.screenSprite.getRectX(8, 0), this.screenSprite.getRectY(8, 0), this.shuzi1.image);
                MahjongCanvas.drawNumber(this.g, this.parent.points, this.screenSprite.getRectX(8, 1), this.screenSprite.getRectY(8, 1), this.shuzi1.image);

                // Skill icons go in two columns 85 pixels apart and rows 20 pixels apart: skill 3
                // is drawn 85 pixels right and 20 down from rectangle 2.
                int i = 0; 
                while(i < this.parent.unlocked.length) {
                    if (this.parent.unlocked[i]) {
                        this.g.drawImage(this.skills_Image[i], this.screenSprite.getRectX(8, 2) + i % 2 * 85, this.screenSprite.getRectY(8, 2) + i / 2 * 20, 20);
                    }
                    ++i;
                }

                // Conquered names go in three columns 45 pixels apart: character 4 sits in column
                // 1, row 1, which is 57 pixels right and 20 down from rectangle 3.
                i = 0; 
                while(i < this.parent.characters.length) {
                    if (this.parent.characters[i].isConquered()) {
                        this.gameData.drawText(this.parent.characters[i].getName(), 0xFFF000, this.screenSprite.getRectX(8, 3) + i % 3 * 45 + 12, this.screenSprite.getRectY(8, 3) + i / 3 * 20, 2, this.g);
                    }
                    ++i;
                }
                // Soft-key images are anchored to the bottom-left and bottom-right corners of the
                // screen.
                this.g.drawImage(this.queding.image, 0, 320, 36);
                this.g.drawImage(this.anjian1.image, 240, 320, 40);
                break;
            }
            // Dialog over the map, used by the intro and the guidance dialogs.
            case 6: {
                updateMap();
                this.parent.optionMenu.paint(this.g);
                break;
            }
            // Free movement: map, name plate, then the animated cursor drawn last so that it stays
            // on top.
            case 7: {
                updateMap();
                // bob the name plate up and down over the next destination
                if (this.bobOffset >= 4) {
                    this.bobStep = -1;
                }
                if (this.bobOffset <= -4) {
                    this.bobStep = 1;
                }
                this.bobOffset += this.bobStep;
                // The name plate points at the next goal: the skill shop at map anchor 1 until
                // skill 0 is unlocked, the store at anchor 2 during the store guidance step, then
                // the mahjong hall at anchor 3 until a fight starts.
                if (!this.parent.unlocked[0]) {
                    this.g.drawImage(this.namePlate.image, this.mapBg.getAnchorX(1) - 24 + 20, this.mapBg.getAnchorY(1) + 20 + this.bobOffset, 0);
                    this.gameData.drawText("麻将协会", 0xFFF000, this.mapBg.getAnchorX(1) - 24 + 30, this.mapBg.getAnchorY(1) + 25 + this.bobOffset, 12, this.g);
                } else if (this.isStoreGuidanceOpen) {
                    this.g.drawImage(this.namePlate.image, this.mapBg.getAnchorX(2) - 24 + 20, this.mapBg.getAnchorY(2) + 20 + this.bobOffset, 0);
                    this.gameData.drawText("杂货铺", 0xFFF000, this.mapBg.getAnchorX(2) - 18 + 30, this.mapBg.getAnchorY(2) + 25 + this.bobOffset, 12, this.g);
                } else if (this.isGuidanceFinished) {
                    this.g.drawImage(this.namePlate.image, this.mapBg.getAnchorX(3) - 24 + 20, this.mapBg.getAnchorY(3) + 20 + this.bobOffset, 0);
                    this.gameData.drawText("麻将馆", 0xFFF000, this.mapBg.getAnchorX(3) - 18 + 30, this.mapBg.getAnchorY(3) + 25 + this.bobOffset, 12, this.g);
                }
                // The cursor is placed and animated only in this state; updateMap's hit tests in
                // other states reuse the last position set here.
                this.arrow.setPosition(this.centerX, this.centerY);
                if (this.counter % 2 == 0) {
                    this.arrow.nextFrame();
                }
                this.arrow.paint(this.g);
                break;
            }
            case 8: {
                drawStatsPanel();
                break;
            }
            case 9: {
                drawGiftRecipient();
                break;
            }
            case 10: {
                drawCardPurchase();
                break;
            }
            case 11: {
                drawGiftPurchase();
                break;
            }
            // Pause labels come from panelSprite rectangle set 76, rows 0 to 4, with the music
            // word at rectangle 5. The word shows 开 when parent.paused is true, the same condition
            // under which music starts.
            case 12: {
                updateMap();
                this.panelSprite.paint(this.g);
                this.gameData.drawText("继续游戏", 0xC66200, this.panelSprite.getRectX(76, 0), this.panelSprite.getRectY(76, 0), 4, this.g);
                this.gameData.drawText("保存游戏", 0xC66200, this.panelSprite.getRectX(76, 1), this.panelSprite.getRectY(76, 1), 4, this.g);
                this.gameData.drawText("音乐", 0xC66200, this.panelSprite.getRectX(76, 2), this.panelSprite.getRectY(76, 2), 4, this.g);
                this.gameData.drawText("游戏帮助", 0xC66200, this.panelSprite.getRectX(76, 3), this.panelSprite.getRectY(76, 3), 4, this.g);
                this.gameData.drawText("回主菜单", 0xC66200, this.panelSprite.getRectX(76, 4), this.panelSprite.getRectY(76, 4), 4, this.g);
                if (!this.parent.paused) {
                    this.gameData.drawText("关", 0xC66200, this.panelSprite.getRectX(76, 5), this.panelSprite.getRectY(76, 5), 4, this.g);
                } else {
                    this.gameData.drawText("开", 0xC66200, this.panelSprite.getRectX(76, 5), this.panelSprite.getRectY(76, 5), 4, this.g);
                }
                switch (this.pauseIndex) {
                    case 0: {
                        this.gameData.drawText("继续游戏", 0xFFF000, this.panelSprite.getRectX(76, 0), this.panelSprite.getRectY(76, 0), 4, this.g);
                        break;
                    }
                    case 1: {
                        this.gameData.drawText("保存游戏", 0xFFF000, this.panelSprite.getRectX(76, 1), this.panelSprite.getRectY(76, 1), 4, this.g);
                        break;
                    }
                    case 2: {
                        this.gameData.drawText("音乐", 0xFFF000, this.panelSprite.getRectX(76, 2), this.panelSprite.getRectY(76, 2), 4, this.g);
                        if (!this.parent.paused) {
                            this.gameData.drawText("关", 0xFFF000, this.panelSprite.getRectX(76, 5), this.panelSprite.getRectY(76, 5), 4, this.g);
                            break;
                        }
                        this.gameData.drawText("开", 0xFFF000, this.panelSprite.getRectX(76, 5), this.panelSprite.getRectY(76, 5), 4, this.g);
                        break;
                    }
                    case 3: {
                        this.gameData.drawText("游戏帮助", 0xFFF000, this.panelSprite.getRectX(76, 3), this.panelSprite.getRectY(76, 3), 4, this.g);
                        break;
                    }
                    case 4: {
                        this.gameData.drawText("回主菜单", 0xFFF000, this.panelSprite.getRectX(76, 4), this.panelSprite.getRectY(76, 4), 4, this.g);
                    }
                }
                break;
            }
            // Help page. The indicator reads currentPage + 1 over maxPage + 1, and the page-turn
            // hint appears only when there is more than one page.
            case 13: {
                this.g.drawImage(this.back5.image, 0, 0, 0);
                this.parent.drawOutlinedText("帮  助", 120, 15, 16776896, 7617793, 17, this.parent.largeFont);
                this.g.setColor(0);
                this.g.drawString(new StringBuffer().append(this.currentPage + 1).append("/").append(this.maxPage + 1).toString(), 120, 300, 17);
                if (this.maxPage > 0) {
                    // The hints are centred two glyph widths in from each side, measured with one
                    // sample glyph of the normal font.
                    this.parent.drawOutlinedText("翻页", this.parent.normalFont.stringWidth("你") << 1, 300, 15721956, 9787418, 17, this.parent.normalFont);
                }
        
                // Up to 11 lines are drawn per page, 20 pixels apart from y 45; the index check
                // stops at the end of the text on the last page.
                int i = 0; 
                while(i < this.oneMaxPage) {
                    this.g.setFont(this.parent.normalFont);
                    this.g.setColor(0);
                    if (this.currentPage * this.oneMaxPage + i < this.description.length) {
                        this.g.drawString(this.description[this.currentPage * this.oneMaxPage + i], 120, 45 + i * 20, 17);
                    }
                    ++i;
                }
                this.parent.drawOutlinedText("返回", 240 - (this.parent.normalFont.stringWidth("你") << 1), 300, 15721956, 9787418, 17, this.parent.normalFont);
                break;
            }
            // Skill test screen: layout, cards, deal animation, selection frame, time bar, then
            // the pass or fail picture.
            case 14: {
                String skillMessage = null;
                this.g.drawImage(this.back5.image, 0, 0, 0);
                this.screenSprite.paint(this.g);
                this.g.drawImage(this.xiaoyouxi.image, this.screenSprite.getRectX(6, 0), this.screenSprite.getRectY(6, 0), 20);
                // The deal animation advances every second frame and stops on its last frame.
                if (this.dealSprite.getFrame() < this.dealSprite.getFrameCount() - 1 && this.counter % 2 == 0) {
                    this.dealSprite.nextFrame();
                }
                this.dealSprite.paint(this.g, this.screenSprite.getRectX(6, 1) + 1, this.screenSprite.getRectY(6, 1));
                if (this.dealSprite.getFrame() == this.dealSprite.getFrameCount() - 1) {
                    // The selection frame moves 16 pixels per card (cardCursor << 4) once the deal
                    // animation has finished.
                    this.g.drawImage(this.jnxzk.image, this.screenSprite.getRectX(6, 0) + (this.cardCursor << 4) - 2, this.screenSprite.getRectY(6, 0) - 2, 20);
                }
                // outline of the time bar
                this.g.setColor(16777215);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 1, this.screenSprite.getRectY(6, 3), 158, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3), this.screenSprite.getRectY(6, 3) + 1, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3), this.screenSprite.getRectY(6, 3) + 2, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3), this.screenSprite.getRectY(6, 3) + 3, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 159, this.screenSprite.getRectY(6, 3) + 1, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 159, this.screenSprite.getRectY(6, 3) + 2, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 159, this.screenSprite.getRectY(6, 3) + 3, 1, 1);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 1, this.screenSprite.getRectY(6, 3) + 4, 158, 1);
                // Every fourth frame the bar shrinks by one pixel unless a card has been chosen,
                // and it is held at 0.
                if (this.counter % 4 == 0) {
                    if (!this.cardClicked) {
                        --this.gameProgress;
                    }
                    if (this.gameProgress <= 0) {
                        this.gameProgress = 0;
                    }
                }
                // Three rows in different colours fill the inside of the outline up to the current
                // width.
                this.g.setColor(16754672);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 1, this.screenSprite.getRectY(6, 3) + 1, this.gameProgress, 1);
                this.g.setColor(16739045);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 1, this.screenSprite.getRectY(6, 3) + 2, this.gameProgress, 1);
                this.g.setColor(16199636);
                this.g.fillRect(this.screenSprite.getRectX(6, 3) + 1, this.screenSprite.getRectY(6, 3) + 3, this.gameProgress, 1);
                // The result is recomputed each frame from the timer and the chosen card.
                // skillMessage is set only on a pass and names the learned skill.
                switch (this.skillIndex) {
                    case 0: {
                        // The test fails on timeout or on a wrong card. It passes only with time
                        // left and the target card picked; the targets match onKeyPressed case 14.
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 1)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 1)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－偷天换日";
                        }
                        break;
                    }
                    case 1: {
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 7)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 7)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－神机妙算";
                        }
                        break;
                    }
                    case 2: {
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 3)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 3)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－乾坤挪移";
                        }
                        break;
                    }
                    case 3: {
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 3)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 3)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－遮天蔽日";
                        }
                        break;
                    }
                    case 4: {
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 1)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 1)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－金蝉脱壳";
                        }
                        break;
                    }
                    case 5: {
                        if ((this.gameProgress <= 0) && (!this.cardClicked)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.cardClicked) && (this.cardCursor != 3)) {
                            this.miniGameResult = 2;
                            break;
                        }
                        if ((this.gameProgress > 0) && (this.cardClicked) && (this.cardCursor == 3)) {
                            this.miniGameResult = 1;
                            skillMessage = "恭喜您学到－－吉星高照";
                        }
                        break;
                    }
                }
                // The pass or fail picture is centred horizontally, 43 pixels above the deal area.
                if (this.miniGameResult == 1) {
                    this.g.drawImage(this.winImage.image, 120, this.screenSprite.getRectY(6, 1) - 43, 17);
                    this.gameData.drawText(skillMessage, 0xFFF000, this.screenSprite.getRectX(6, 2), this.screenSprite.getRectY(6, 2), 11, this.g);
                } else if (this.miniGameResult == 2) {
                    this.g.drawImage(this.loseImage.image, 120, this.screenSprite.getRectY(6, 1) - 43, 17);
                }
                this.g.drawImage(this.queding.image, 0, 320, 36);
                break;
            }
            // A tip is drawn over the screen it returns to. Types 0 to 4 first run that screen's
            // draw helper, and types 5 to 8 draw the map.
            case 15: {
                switch (this.messageType) {
                    case 0: {
                        this.drawCardPurchase();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 0) {
                                this.gameData.drawText("牌型数量已达到上限", 0xFFF000, 66, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 1) {
                                this.gameData.drawText("金钱不足", 0xFFF000, 96, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 20) {
                                this.gameData.drawText("购买成功", 0xFFF000, 96, 159, 5, this.g);
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.drawGiftPurchase();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 2) {
                                this.gameData.drawText("礼物数量已达到上限", 0xFFF000, 66, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 3) {
                                this.gameData.drawText("金钱不足", 0xFFF000, 96, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 21) {
                                this.gameData.drawText("购买成功", 0xFFF000, 96, 159, 5, this.g);
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.drawGiftRecipient();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 127, 17);
                            if (this.messageId == 4) {
                                this.gameData.drawText("请选择收礼美女", 0xFFF000, 78, 146, 10, this.g);
                                break;
                            }
                            if (this.messageId == 5) {
                                this.gameData.drawText("请选择要送的礼物", 0xFFF000, 72, 146, 10, this.g);
                                break;
                            }
                            if (this.messageId == 6) {
                                this.gameData.drawText(new StringBuffer(String.valueOf(this.parent.characters[this.parent.counter].getName())).append("解锁条件未达成").toString(), 0xFFF000, 66, 146, 10, this.g);
                                break;
                            }
                            if (this.messageId == 7) {
                                this.gameData.drawText("礼物数量不足", 0xFFF000, 84, 146, 10, this.g);
                                break;
                            }
                            if (this.messageId == 8) {
                                this.gameData.drawText("好感度已达到上限", 0xFFF000, 72, 146, 10, this.g);
                                break;
                            }
                            if (this.messageId == 9) {
                                // favorText was set by the drawGiftRecipient call just above, so
                                // the gain shown matches the gift that was given.
                                this.gameData.drawText(new StringBuffer(String.valueOf(this.parent.characters[this.parent.counter].getName())).append("好感度上升").append(this.favorText).append("点").toString(), 0xFFF000, 60, 146, 10, this.g);
                            }
                        }
                        break;
                    }
                    case 3: {
                        this.drawSkillShop();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 14) {
                                this.gameData.drawText("请选择要学习的技能", 0xFFF000, 66, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 15) {
                                this.gameData.drawText("金钱不足", 0xFFF000, 96, 159, 10, this.g);
                                break;
                            }
                            if (this.messageId == 16) {
                                this.gameData.drawText("已拥有该技能", 0xFFF000, 84, 159, 10, this.g);
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.drawStatsPanel();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 17) {
                                this.gameData.drawText("请先挑战前一位", 0xFFF000, 78, 159, 10, this.g);
                            }
                        }
                        break;
                    }
                    case 5: {
                        this.updateMap();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 18) {
                                this.gameData.drawText("得到金钱１００００", 0xFFF000, 66, 159, 10, this.g);
                            }
                        }
                        break;
                    }
                    case 6: {
                        this.updateMap();
                        if (this.timer < 20) {
                            // The label panel is forced to its last frame so the label shows even
                            // though updateMap resets it to frame 0 whenever the cursor is outside
                            // every building.
                            this.panelSprite.setFrame((byte)(this.panelSprite.getFrameCount() - 1));
                            this.panelSprite.paint(this.g);
                            if (this.messageId == 19) {
                                this.gameData.drawText("保存成功", 0xFFF000, this.panelSprite.getAnchorX(0) - 24, this.panelSprite.getAnchorY(0), 12, this.g);
                            }
                        }
                        break;
                    }
                    case 7: {
                        this.updateMap();
                        if (this.timer < 20) {
                            this.panelSprite.setFrame((byte)(this.panelSprite.getFrameCount() - 1));
                            this.panelSprite.paint(this.g);
                            if (this.messageId == 22) {
                                this.gameData.drawText("体力恢复", 0xFFF000, this.panelSprite.getAnchorX(0) - 24, this.panelSprite.getAnchorY(0), 12, this.g);
                            }
                        }
                        break;
                    }
                    case 8: {
                        this.updateMap();
                        if (this.timer < 20) {
                            this.g.drawImage(this.tipBox.image, 120, 140, 17);
                            if (this.messageId == 23) {
                                this.gameData.drawText("请先到麻将协会学习偷天换日技能", 0xFFF000, 30, 159, 15, this.g);
                            }
                            if (this.messageId == 24) {
                                this.gameData.drawText("请先到杂货铺购买三暗刻牌型", 0xFFF000, 42, 159, 15, this.g);
                            }
                        }
                        break;
                    }
                }
                // The tip is drawn while timer is 0 to 19, and the switch happens on the frame
                // that brings timer to 20, so a tip lasts 20 frames.
                if (this.timer <= 20) {
                    ++this.timer;
                }
                if (this.timer >= 20) {
                    switch (this.messageType) {
                        case 0: {
                            this.state = 10;
                            break;
                        }
                        case 1: {
                            this.state = 11;
                            break;
                        }
                        case 2: {
                            this.state = 9;
                            break;
                        }
                        case 3: {
                            this.state = 2;
                            break;
                        }
                        case 4: {
                            this.state = 8;
                            break;
                        }
                        // Type 5 continues the first-visit intro with dialog 1. Type 7 continues
                        // the rest sequence with dialog 4 or 5 in state 16, where
                        // transitionStarted is still true.
                        case 5: {
                            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[1]);
                            this.state = 6;
                            break;
                        }
                        case 6: {
                            this.state = 7;
                            break;
                        }
                        case 7: {
                            this.state = 16;
                            int random = this.parent.randomRange(4, 5);
                            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[random]);
                            break;
                        }
                        case 8: {
                            this.state = 7;
                            break;
                        }
                    }
                }
                break;
            }
            // Rest sequence: the dialog over the map, with the fade once it has started.
            case 16: {
                updateMap();
                // The dialog is painted only when its text box, portrait and arrow icon are all
                // present.
                if (this.parent.optionMenu.textBox != null && this.parent.optionMenu.portrait != null && this.parent.optionMenu.arrowIcon != null) {
                    this.parent.optionMenu.paint(this.g);
                }
                // Fade timeline: frames with timer 0 to 14 draw the 15 fade steps, 8 closing and 7
                // opening, and the frame that brings timer to 19 hands over to the stamina tip.
                if (this.transitionStarted) {
                    if (this.timer < 15) {
                        this.transition(0, 0);
                    }
                    if (this.timer <= 20) {
                        ++this.timer;
                    }
                    if (this.timer == 19) {
                        this.showMessage(7, 22);
                    }
                }
                break;
            }
            case 17: {
                updateMap();
                this.parent.optionMenu.paint(this.g);
                break;
            }
            // Marriage sequence: the dialog first, then the picture once isMarry is set.
            case 18: {
                updateMap();
                if (this.parent.optionMenu.textBox != null && this.parent.optionMenu.portrait != null && this.parent.optionMenu.arrowIcon != null) {
                    this.parent.optionMenu.paint(this.g);
                }
                // The picture shows while timer is below 19. At 20 it is released, and if
                // characters 0 to 6 are all conquered the victory dialog 21 starts in state 20;
                // otherwise play returns to the map.
                if (this.isMarry) {
                    if (this.timer < 19) {
                        if (this.marry == null) {
                            try {
                                this.marry = Image.createImage("/ui/jiehun.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        this.g.drawImage(this.marry, 0, 0, 0);
                    }
                    if (this.timer < 20) {
                        ++this.timer;
                    }
                    if (this.timer == 20) {
                        this.marry = null;
                        if (this.parent.characters[0].isConquered() && this.parent.characters[1].isConquered() && this.parent.characters[2].isConquered() && this.parent.characters[3].isConquered() && this.parent.characters[4].isConquered() && this.parent.characters[5].isConquered()
                                && this.parent.characters[6].isConquered()) {
                            this.parent.optionMenu = new DialogBox(this.parent.dialogTexts[21]);
                            this.isWin = false;
                            this.state = 20;
                        } else {
                            this.state = 7;
                        }
                    }
                }
            	break;
            } 
            // The game-over picture is centred (anchor 3) for 19 frames, then the loading scene
            // leads back to the main menu.
            case 19: {
                updateMap();
                if (this.parent.optionMenu.textBox != null && this.parent.optionMenu.portrait != null && this.parent.optionMenu.arrowIcon != null) {
                    this.parent.optionMenu.paint(this.g);
                }
                if (this.isDead) {
                    if (this.timer < 19) {
                        if (this.fail == null) {
                            try {
                                this.fail = Image.createImage("/ui/gameshibai.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        this.g.drawImage(this.fail, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                    }
                    if (this.timer < 20) {
                        ++this.timer;
                    }
                    if (this.timer == 20) {
                        this.fail = null;
                        this.parent.loadingScene.enter(this, this.parent.menuScreen);
                    }
                }
            	break;
            } 
            // The victory sequence reuses the fail field for its picture and ends in the main menu
            // like the game over.
            case 20: {
                updateMap();
                if (this.parent.optionMenu.textBox != null && this.parent.optionMenu.portrait != null && this.parent.optionMenu.arrowIcon != null) {
                    this.parent.optionMenu.paint(this.g);
                }
                if (this.isWin) {
                    if (this.timer < 19) {
                        if (this.fail == null) {
                            try {
                                this.fail = Image.createImage("/ui/gameshengli.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        this.g.drawImage(this.fail, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                    }
                    if (this.timer < 20) {
                        ++this.timer;
                    }
                    if (this.timer == 20) {
                        this.fail = null;
                        this.parent.loadingScene.enter(this, this.parent.menuScreen);
                    }
                }
            	break;
            }
            // Paused screen; any key leaves it through onKeyPressed case 21.
            case 21: {
                this.g.setColor(0);
                this.g.fillRect(0, 0, 240, 320);
                this.g.setColor(16777215);
                this.g.drawString("游戏暂停", 120, 140, 17);
                this.g.drawString("按任意键继续", 120, 180, 17);
            	break;
            }
            // Return-to-menu prompt with the confirm and back words in the bottom corners.
            case 22: {
                this.g.setColor(0);
                this.g.fillRect(0, 0, 240, 320);
                this.g.setColor(16777215);
                this.g.drawString("确定回主菜单吗？", 120, 145, 17);
                this.g.drawString("确定", 1, 319, 36);
                this.g.drawString("返回", 239, 319, 40);
            	break;
            }
            default:
        }
        // Music plays only while both parent.paused and parent.active are true. This runs every
        // frame, so a change to either flag takes effect on the next paint.
        if (this.parent.paused && this.parent.active) {
            MahjongCanvas.startMusic();
        } else {
            MahjongCanvas.stopMusic();
        }
    }

    /**
     * Moves the cursor or scrolls the map from the held direction flags, draws the map and sun,
     * then tests the cursor against building boxes 0 to 5 and shows the first match's label and
     * description. It is called first by every map-based screen.
     */
    private void updateMap() {
        TownScene scene = this;
        // the map scrolls until its edge is reached, then the cursor moves instead
        if (scene.isMovingUp) {
            // Up: with the cursor at the vertical centre, the map scrolls 10 pixels per frame
            // until offsetY reaches a sixteenth of the map image height, after which the cursor
            // moves instead. Off centre, the cursor moves until it is back at exactly 160, which
            // it can reach because it starts there and moves in 10-pixel steps.
            if (scene.centerY == scene.screenHeight >> 1) {
                if (scene.offsetY >= scene.map0.image.getHeight() >> 4) {
                    if (scene.centerY >= 0) {
                        scene.centerY -= 10;
                    }
                } else {
                    scene.offsetY += 10;
                }
            } else if (scene.centerY >= 0) {
                scene.centerY -= 10;
            }
        }

        if (scene.isMovingDown) {
            if (scene.centerY == scene.screenHeight >> 1) {
                // Down scrolls until offsetY is -20, after which the cursor moves down while
                // centerY is at most 294.
                if (scene.offsetY <= -20) {
                    if (scene.centerY <= scene.screenHeight - scene.mapCellHeight) {
                        scene.centerY += 10;
                    }
                } else {
                    scene.offsetY -= 10;
                }
            } else if (scene.centerY <= scene.screenHeight - scene.mapCellHeight) {
                scene.centerY += 10;
            }
        }

        if (scene.isMovingLeft) {
            if (scene.centerX == scene.screenWidth >> 1) {
                // Left and right scroll offsetX between 130 and -130 before the cursor leaves the
                // horizontal centre at 120.
                if (scene.offsetX >= 130) {
                    if (scene.centerX >= 0) {
                        scene.centerX -= 10;
                    }
                } else {
                    scene.offsetX += 10;
                }
            } else if (scene.centerX >= 0) {
                scene.centerX -= 10;
            }
        }

        if (scene.isMovingRight) {
            if (scene.centerX == scene.screenWidth >> 1) {
                if (scene.offsetX <= -130) {
                    if (scene.centerX <= scene.screenWidth - scene.mapCellWidth) {
                        scene.centerX += 10;
                    }
                } else {
                    scene.offsetX -= 10;
                }
            } else if (scene.centerX <= scene.screenWidth - scene.mapCellWidth) {
                scene.centerX += 10;
            }
        }

        // The map's top-left corner is at (offsetX - 130, offsetY - 30), so offsetX 130 puts it at
        // x 0 and offsetX -130 at x -260.
        scene.mapBg.setPosition(scene.offsetX - 130, scene.offsetY - 30);
        scene.mapBg.paint(scene.g);
        // The sun advances every third frame and is drawn over the map.
        if (scene.counter % 3 == 0) {
            scene.sun1.nextFrame();
        }

        scene.sun1.paint(scene.g, 0, 0);
        // The first overlapping box wins. A match sets arrowInRoom, switches panelSprite to action
        // 8 and plays it to its last frame, and only then draws the building name at anchor 0.
        if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)0)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                // Names are shifted left 6 pixels per character, 12 for two, 18 for three and 24
                // for four, so they sit centred on the anchor.
                scene.gameData.drawText("荣誉馆", 0xFFF000, scene.panelSprite.getAnchorX(0) - 18, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(5);
        } else if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)1)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                scene.gameData.drawText("麻将协会", 0xFFF000, scene.panelSprite.getAnchorX(0) - 24, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(2);
        } else if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)2)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                scene.gameData.drawText("杂货铺", 0xFFF000, scene.panelSprite.getAnchorX(0) - 18, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(3);
        } else if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)3)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                scene.gameData.drawText("麻将馆", 0xFFF000, scene.panelSprite.getAnchorX(0) - 18, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(1);
        } else if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)4)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                scene.gameData.drawText("怡红院", 0xFFF000, scene.panelSprite.getAnchorX(0) - 18, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(0);
        } else if (AnimatedSprite.collides(scene.arrow, (byte)0, scene.mapBg, (byte)5)) {
            scene.arrowInRoom = true;
            if (scene.panelSprite.getAction() != 8) {
                scene.panelSprite.setAction((byte)8);
            }

            if (scene.panelSprite.getFrame() < scene.panelSprite.getFrameCount() - 1) {
                scene.panelSprite.nextFrame();
            }

            scene.panelSprite.paint(scene.g);
            if (scene.panelSprite.getFrame() == scene.panelSprite.getFrameCount() - 1) {
                scene.gameData.drawText("赌馆", 0xFFF000, scene.panelSprite.getAnchorX(0) - 12, scene.panelSprite.getAnchorY(0), 12, scene.g);
            }

            scene.drawPlaceDescription(4);
        } else {
            // Outside every building the description scroll restarts and the panel rewinds to
            // frame 0, so the label animation plays again at the next building.
            scene.arrowInRoom = false;
            scene.tipX = 0;
            scene.panelSprite.setFrame((byte)0);
        }
    }

    // scrolls the description of a place along the bottom bar
    private void drawPlaceDescription(int i) {
        // The text starts at x 220, and its width is estimated as one glyph width times the
        // character count. After tipX passes width + 200, its right end has gone past the clip
        // edge at x 20. With 12-pixel glyphs and 40 characters that is tipX 680, about 227 frames
        // at 3 pixels per frame.
        if (this.tipX > this.parent.normalFont.stringWidth("鹏") * this.place[i].length() + 240 - 40) {
            this.tipX = 0;
        } else {
            this.tipX = this.tipX + 3;
        }

        this.g.drawImage(this.rim.image, 0, 320 - this.rim.height, 0);
        this.g.setColor(0xFFF000);
        // Clipping to x 20 to 220 makes the text appear and disappear inside the bar; the
        // full-screen clip is restored afterwards for later drawing.
        this.g.setClip(20, 0, 200, 320);
        // The text is centred vertically within the rim image drawn at the bottom of the screen.
        this.g.drawString(this.place[i], 220 - this.tipX, 320 - (this.rim.height >> 1) - (this.parent.normalFont.getHeight() >> 1), 20);
        this.g.setClip(0, 0, 240, 320);
    }

    /**
     * Skill shop: the player's money, the selected skill's price from levelRewards, icons of
     * unlocked skills, the selection highlight and the skill's description.
     */
    private void drawSkillShop() {
        String skillText = null;
        this.g.drawImage(this.back5.image, 0, 0, 0);
        this.screenSprite.paint(this.g);
        this.g.drawImage(this.mjxh.image, this.screenSprite.getRectX(9, 0), this.screenSprite.getRectY(9, 0), 20);
        this.g.drawImage(this.cyje.image, this.screenSprite.getRectX(9, 1), this.screenSprite.getRectY(9, 1), 20);
        this.g.drawImage(this.xuxianxian.image, this.screenSprite.getRectX(9, 2), this.screenSprite.getRectY(9, 2), 20);
        this.g.drawImage(this.sm.image, this.screenSprite.getRectX(9, 6), this.screenSprite.getRectY(9, 6), 20);
        MahjongCanvas.drawNumber(this.g, this.parent.playerStats.getMoney(), this.screenSprite.getRectX(9, 3), this.screenSprite.getRectY(9, 3), this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, this.parent.levelRewards[this.skillIndex], this.screenSprite.getRectX(9, 4), this.screenSprite.getRectY(9, 4), this.shuzi1.image);

        int i = 0; 
        while(i < this.parent.unlocked.length) {
            if (this.parent.unlocked[i]) {
                this.g.drawImage(this.skills_Image[i], this.screenSprite.getRectX(9, 5) + i % 2 * 86, this.screenSprite.getRectY(9, 5) + i / 2 * 30, 20);
            }
            ++i;
        }

        // The highlight follows the same two-column grid as the icons, 86 by 30 pixels per cell,
        // offset 6 pixels left and 5 up: skill 3 lands at 80 and 25 from rectangle 5.
        this.jnxuanzhong.setPosition(this.screenSprite.getRectX(9, 5) + this.skillIndex % 2 * 86 - 6, this.screenSprite.getRectY(9, 5) + this.skillIndex / 2 * 30 - 5);
        this.jnxuanzhong.paint(this.g);
        // Descriptions are indexed like the icons, levelRewards and the test targets, so a new
        // skill needs an entry in each.
        switch (this.skillIndex) {
            case 0: {
                skillText = "换掉手中的三张牌，每盘限用一次";
                break;
            }
            case 1: {
                skillText = "查看对手的牌型，每盘限用一次";
                break;
            }
            case 2: {
                skillText = "禁止对手吃碰杠，每盘限用一次";
                break;
            }
            case 3: {
                skillText = "对手不能和我方打出的牌，每盘限用一次";
                break;
            }
            case 4: {
                skillText = "战败后损失减半，每盘限用一次";
                break;
            }
            case 5: {
                skillText = "战胜后番数加倍，每盘限用一次";
            }
        }

        this.gameData.drawText(skillText, 0xFFF000, this.screenSprite.getRectX(9, 7), this.screenSprite.getRectY(9, 7), 12, this.g);
        this.g.drawImage(this.queding.image, 0, 320, 36);
        this.g.drawImage(this.anjian1.image, 240, 320, 40);
    }

    /**
     * Opponent screen: the panel plays to its last frame, then the avatar and, for a locked
     * character, a lock; from frame 3 on, five rows of favour icons are drawn.
     */
    private void drawStatsPanel() {
        this.g.drawImage(this.back5.image, 0, 0, 0);
        if (this.panelSprite.getFrame() < this.panelSprite.getFrameCount() - 1) {
            this.panelSprite.nextFrame();
        }

        if (this.panelSprite.getFrame() == this.panelSprite.getFrameCount() - 1) {
            this.panelSprite.setFrame((byte)(this.panelSprite.getFrameCount() - 1));
            this.g.drawImage(this.img, 120, 0, 17);
            if (!this.parent.characters[this.parent.counter].isUnlocked()) {
                this.g.drawImage(this.suo.image, 120, this.img.getHeight() >> 1, 17);
            }
        }

        this.panelSprite.paint(this.g);
        if (this.panelSprite.getFrame() >= 3) {
            int row = 0;

            while (row < 5) {
                // Empty icons are drawn first, then the filled icons over them, clipped to a
                // height of (favor + 14) / 2 pixels from y 206.
                this.g.drawImage(this.emptyHearts.image, 44, 206 + row * this.emptyHearts.height + 2, 0);
                ++row;
            }

            // favour level is shown by clipping the filled icons
            int favor = this.parent.characters[this.parent.counter].getFavor();
            // Favour 100 shows 57 pixels of filled icons and favour 2 shows 8; favour 0 uses a
            // zero-height clip, so none are drawn.
            if (favor != 0) {
                this.g.setClip(0, 206, 240, (favor + 14) / 2);
            } else {
                this.g.setClip(0, 206, 240, 0);
            }

            row = 0;

            while (row < 5) {
                this.g.drawImage(this.filledHearts.image, 44, 206 + row * this.emptyHearts.height + 2, 0);
                ++row;
            }

            this.g.setClip(0, 0, 240, 320);
        }

        // touming3 and touxiang are each drawn at the left, then again through
        // parent.drawSpriteRegion at the right with option 2.
        this.g.drawImage(this.touming3.image, 0, 0, 0);
        this.parent.drawSpriteRegion(120, 0, this.touming3.width, this.touming3.height, 0, 0, this.touming3, 2);
        this.g.drawImage(this.touxiang.image, 17, 29, 0);
        this.parent.drawSpriteRegion(203, 29, this.touxiang.width, this.touxiang.height, 0, 0, this.touxiang, 2);
        this.g.drawImage(this.queding.image, 0, 320, 36);
        this.g.drawImage(this.anjian1.image, 240, 320, 40);
    }

    /**
     * Gift giving screen: portrait with a lock for locked characters, the gift cursor in the gift
     * phase, the gift's title and description, the recipient's name, the owned count and current
     * favour.
     */
    private void drawGiftRecipient() {
        String title = null;
        String content = null;
        this.g.drawImage(this.back5.image, 0, 0, 0);
        this.g.drawImage(this.img, 120, 0, 17);
        if (!this.parent.characters[this.parent.counter].isUnlocked()) {
            this.g.drawImage(this.suo.image, 120, this.img.getHeight() >> 1, 17);
        }

        this.panelSprite.paint(this.g);
        // The gift cursor image appears only in phase 1, moving 33 pixels per gift index.
        if (this.giftStep == 1) {
            this.g.drawImage(this.man.image, this.panelSprite.getRectX(78, 0) + this.giftIndex * 33, this.panelSprite.getRectY(77, 0), 20);
        }

        // favorText set here is the gain shown by message 9, so it has to match the addFavor
        // amounts in onKeyPressed case 9: 2, 4, 6, 8, 10 and 20.
        switch (this.giftIndex) {
            case 0: {
                title = "礼物名称：水晶头饰";
                content = "礼物说明：天然水晶精雕细琢而成，光彩照人，可使美女好感度增加２点";
                this.favorText = "２";
                break;
            }
            case 1: {
                title = "礼物名称：玲珑腰坠";
                content = "礼物说明：稀有新疆和田白玉，镶嵌无暇宝石，可使美女好感度增加４点";
                this.favorText = "４";
                break;
            }
            case 2: {
                title = "礼物名称：紫玉手镯";
                content = "礼物说明：世间罕有紫玉打造而成，千金不换，可使美女好感度增加６点";
                this.favorText = "６";
                break;
            }
            case 3: {
                title = "礼物名称：红颜宝石";
                content = "礼物说明：顶级宝石技师毕生修琢，完美无暇，可使美女好感度增加８点";
                this.favorText = "８";
                break;
            }
            case 4: {
                title = "礼物名称：七星宝珠";
                content = "礼物说明：天外来物，七颗微星游离其中，可使美女好感度增加１０点";
                this.favorText = "１０";
                break;
            }
            case 5: {
                title = "礼物名称：蔚蓝之心";
                content = "礼物说明：大自然的鬼斧神工，无价之宝，举世无双，可使美女好感度增加２０点";
                this.favorText = "２０";
            }
        }

        this.gameData.drawText(title, 0xFFF000, this.panelSprite.getRectX(78, 1), this.panelSprite.getRectY(78, 1), 10, this.g);
        this.gameData.drawText("收礼美女：", 0xFFF000, this.panelSprite.getRectX(78, 2), this.panelSprite.getRectY(78, 2), 5, this.g);
        this.gameData.drawText("拥有数量：", 0xFFF000, this.panelSprite.getRectX(78, 3), this.panelSprite.getRectY(78, 3), 5, this.g);
        this.gameData.drawText(content, 0xFFF000, this.panelSprite.getRectX(78, 4), this.panelSprite.getRectY(78, 4), 16, this.g);
        this.gameData.drawText("好感度：", 0xFFF000, this.panelSprite.getRectX(78, 5), this.panelSprite.getRectY(78, 5), 4, this.g);
        this.gameData.drawText(this.parent.characters[this.parent.counter].getName(), 0xFFF000, this.panelSprite.getRectX(78, 2) + 60, this.panelSprite.getRectY(78, 2), 4, this.g);
        MahjongCanvas.drawNumber(this.g, this.parent.scores[this.giftIndex], this.panelSprite.getRectX(78, 3) + 60, this.panelSprite.getRectY(78, 3) + 1, this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, this.parent.characters[this.parent.counter].getFavor(), this.panelSprite.getRectX(78, 5) + 48, this.panelSprite.getRectY(78, 5) + 1, this.shuzi1.image);
        this.g.drawImage(this.queding.image, 0, 320, 36);
        this.g.drawImage(this.anjian1.image, 240, 320, 40);
    }

    /**
     * Pattern shop: the portrait ending at y 220, the panel and the pattern sprite, then the
     * pattern's name and description, how many are owned, its price and the player's money.
     */
    private void drawCardPurchase() {
        String title = null;
        String content = null;
        this.g.drawImage(this.back5.image, 0, 0, 0);
        // The portrait is anchored by its top centre at 220 minus its height, so its bottom edge
        // always sits at y 220.
        this.g.drawImage(this.img, 120, 220 - this.img.getHeight(), 17);
        this.panelSprite.paint(this.g);
        this.screenSprite.paint(this.g);
        this.gameData.drawText("购买", 0xFFF000, this.panelSprite.getRectX(71, 0), this.panelSprite.getRectY(71, 0), 2, this.g);
        this.gameData.drawText("返回", 0xFFF000, this.panelSprite.getRectX(71, 1), this.panelSprite.getRectY(71, 1), 2, this.g);
        int owned = this.parent.statValues[this.shopItem];
        int price = this.parent.levelSteps[this.shopItem];
        // Pattern index order must stay aligned with statValues, levelSteps and the screenSprite
        // frames of action 3.
        switch (this.shopItem) {
            case 0: {
                title = "三暗刻";
                content = "牌型说明：三个暗刻，战胜梦萍必备牌型";
                break;
            }
            case 1: {
                title = "清龙";
                content = "牌型说明：同一花色的一到九，战胜香菱必备牌型";
                break;
            }
            case 2: {
                title = "清一色";
                content = "牌型说明：整副牌为同一花色，战胜若雪必备牌型";
                break;
            }
            case 3: {
                title = "十三幺";
                content = "牌型说明：十三张幺九牌，战胜念凝必备牌型";
                break;
            }
            case 4: {
                title = "大三元";
                content = "牌型说明：中发白三副箭刻，战胜碧瑶必备牌型";
                break;
            }
            case 5: {
                title = "大四喜";
                content = "牌型说明：东南西北四副风刻，战胜语晴必备牌型";
            }
        }

        this.gameData.drawText(title, 0xFFF000, this.panelSprite.getRectX(71, 2), this.panelSprite.getRectY(71, 2), 4, this.g);
        this.gameData.drawText(content, 0xFFF000, this.panelSprite.getRectX(71, 4), this.panelSprite.getRectY(71, 4), 15, this.g);
        this.gameData.drawText("现有：", 0xFFF000, this.panelSprite.getRectX(71, 3), this.panelSprite.getRectY(71, 3), 4, this.g);
        this.gameData.drawText("价格：", 0xFFF000, this.panelSprite.getRectX(71, 5), this.panelSprite.getRectY(71, 5), 4, this.g);
        this.gameData.drawText("持有金钱：", 0xFFF000, this.panelSprite.getRectX(71, 6), this.panelSprite.getRectY(71, 6), 5, this.g);
        MahjongCanvas.drawNumber(this.g, owned, this.panelSprite.getRectX(71, 3) + 36, this.panelSprite.getRectY(71, 3) + 1, this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, price, this.panelSprite.getRectX(71, 5) + 36, this.panelSprite.getRectY(71, 5) + 1, this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, this.parent.playerStats.getMoney(), this.panelSprite.getRectX(71, 6) + 60, this.panelSprite.getRectY(71, 6) + 1, this.shuzi1.image);
    }

    /**
     * Gift shop: the same gift texts as gift giving, with the price from prizeValues, the owned
     * count from scores and the player's money; goumai takes queding's place as the left soft-key
     * image.
     */
    private void drawGiftPurchase() {
        String title = null;
        String content = null;
        this.g.drawImage(this.back5.image, 0, 0, 0);
        this.g.drawImage(this.img, 120, 0, 17);
        this.panelSprite.paint(this.g);
        // Unlike gift giving, the gift cursor is always shown here, 33 pixels per gift index.
        this.g.drawImage(this.man.image, this.panelSprite.getRectX(78, 0) + this.giftIndex * 33, this.panelSprite.getRectY(77, 0), 20);
        switch (this.giftIndex) {
            case 0: {
                title = "礼物名称：水晶头饰";
                content = "礼物说明：天然水晶精雕细琢而成，光彩照人，可使美女好感度增加２点";
                break;
            }
            case 1: {
                title = "礼物名称：玲珑腰坠";
                content = "礼物说明：稀有新疆和田白玉，镶嵌无暇宝石，可使美女好感度增加４点";
                break;
            }
            case 2: {
                title = "礼物名称：紫玉手镯";
                content = "礼物说明：世间罕有紫玉打造而成，千金不换，可使美女好感度增加６点";
                break;
            }
            case 3: {
                title = "礼物名称：红颜宝石";
                content = "礼物说明：顶级宝石技师毕生修琢，完美无暇，可使美女好感度增加８点";
                break;
            }
            case 4: {
                title = "礼物名称：七星宝珠";
                content = "礼物说明：天外来物，七颗微星游离其中，可使美女好感度增加１０点";
                break;
            }
            case 5: {
                title = "礼物名称：蔚蓝之心";
                content = "礼物说明：大自然的鬼斧神工，无价之宝，举世无双，可使美女好感度增加２０点";
            }
        }

        this.gameData.drawText(title, 0xFFF000, this.panelSprite.getRectX(78, 1), this.panelSprite.getRectY(78, 1), 10, this.g);
        this.gameData.drawText("礼物价格：", 0xFFF000, this.panelSprite.getRectX(78, 2), this.panelSprite.getRectY(78, 2), 5, this.g);
        this.gameData.drawText("拥有数量：", 0xFFF000, this.panelSprite.getRectX(78, 3), this.panelSprite.getRectY(78, 3), 5, this.g);
        this.gameData.drawText(content, 0xFFF000, this.panelSprite.getRectX(78, 4), this.panelSprite.getRectY(78, 4), 16, this.g);
        this.gameData.drawText("持有金钱：", 0xFFF000, this.panelSprite.getRectX(78, 5), this.panelSprite.getRectY(78, 5), 5, this.g);
        MahjongCanvas.drawNumber(this.g, this.parent.prizeValues[this.giftIndex], this.panelSprite.getRectX(78, 2) + 60, this.panelSprite.getRectY(78, 2) + 1, this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, this.parent.scores[this.giftIndex], this.panelSprite.getRectX(78, 3) + 60, this.panelSprite.getRectY(78, 3) + 1, this.shuzi1.image);
        MahjongCanvas.drawNumber(this.g, this.parent.playerStats.getMoney(), this.panelSprite.getRectX(78, 5) + 60, this.panelSprite.getRectY(78, 5) + 1, this.shuzi1.image);
        this.g.drawImage(this.goumai.image, 0, 320, 36);
        this.g.drawImage(this.anjian1.image, 240, 320, 40);
    }

    // square-grid fade drawn one step per frame
    private void transition(int x, int y) {
        // The restart flag rewinds to step 1 when the previous half has just ended at step 8.
        if (this.transitionRestart) {
            this.transitionRestart = false;
            this.transitionStep = 1;
        }

        int col;
        int row;
        // Closing half: in each 16-pixel cell a black square of side 2 * step is placed at offset
        // 7 - step. Step 1 is 2 pixels at offset 6, step 7 is 14 pixels at offset 0, and step 8 is
        // 16 pixels at offset -1, which covers the cell.
        if (!this.transitionOpening) {
            this.g.setColor(0);
            col = 0;

            // Columns run up to 240 and rows up to 320 inclusive, so the cells at the right and
            // bottom edges are covered too.
            while (col < 255) {
                row = 0;

                while (row < 335) {
                    this.g.fillRect(col + (7 - this.transitionStep), row + (7 - this.transitionStep), this.transitionStep << 1, this.transitionStep << 1);
                    row += 16;
                }

                col += 16;
            }
        } else {
            this.g.setColor(0);
            col = 0;

            while (col < 255) {
                row = 0;

                while (row < 335) {
                    // Opening half: squares of side 16 - 2 * step at offset step shrink toward the
                    // cell centre, from 14 pixels at offset 1 for step 1 to 2 pixels at offset 7
                    // for step 7.
                    this.g.fillRect(col + this.transitionStep, row + this.transitionStep, 16 - (this.transitionStep << 1), 16 - (this.transitionStep << 1));
                    row += 16;
                }

                col += 16;
            }
        }

        // After step 8 the next call switches to the opening half from step 1. The opening half
        // does not end here; the caller stops calling after its 15 fade frames, at opening step 7.
        if (this.transitionStep == 8) {
            this.transitionRestart = true;
            this.transitionOpening = true;
        }

        ++this.transitionStep;
    }
}
