/*
 * Runs the game's title menu and its sub-screens: help and about text pages, an 80-entry fan table
 * with a detail view, a sound setting, a pause screen and the exit and portal prompts. The
 * inherited state field picks the sub-screen. onKeyPressed moves between sub-screens and paint
 * draws the current one, then advances tick. begin must load the six images and build the three
 * animated sprites before either method runs, and end drops them again. Starting a new or saved
 * game, or a battle, is handed to the game's loading scene along with the target screen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each state value is one sub-screen: 1 main menu, 4 help or about pages, 19 empty-save notice, 23
 * fan table, 24 sound setting, 26 pause, 27 portal confirm, 28 exit confirm, 29 portal page. Any
 * other value draws nothing and ignores keys.
 */
public final class MahjongHelpScreen extends BaseCanvas {
   /**
    * Main menu cursor, 0 to 8. The button sprites play sequence selectedIndex + 1 for it.
    */
   private int selectedIndex = 0;
   /**
    * Picks the title on the text pages: false for help, true for about. It is cleared when the
    * back key leaves state 4.
    */
   private boolean showingAbout = false;
   /**
    * Wrapped lines of the current help or about text. Set when state 4 is entered and set to null
    * when the back key leaves it.
    */
   private String[] pageLines = null;
   /**
    * The selected fan's description, wrapped to 220 pixels each time the detail view opens.
    */
   private String[] cardDetailLines = null;
   /**
    * Zero-based page shown in state 4. It wraps between 0 and lastPageIndex in both directions.
    */
   private byte pageIndex = 0;
   private byte lastPageIndex = 0;
   /**
    * With 22-pixel spacing from y 45, the eleventh line on a page is drawn at y 265, above the
    * page counter at y 300.
    */
   private byte linesPerPage = 11;
   private byte scrollOffset = 0;
   /**
    * Only this many wrapped description lines are drawn in the detail view. Any longer text is not
    * shown.
    */
   private byte detailLineCount = 6;
   /**
    * These six images are assigned in begin from game.nextImage, in the same order as the six
    * paths the constructor queues.
    */
   private Sprite mainBackground = null;
   private Sprite buttonSkinA = null;
   private Sprite buttonSkinB = null;
   private Sprite helpBackground = null;
   private Sprite fanSkin = null;
   private Sprite emptyRecordBackground = null;
   /**
    * back.png, loaded only on the first confirm in state 28. It is set to null when state 27
    * returns to the menu.
    */
   private Image backImage = null;
   private AnimatedSprite buttonSpriteA;
   private AnimatedSprite buttonSpriteB;
   private AnimatedSprite fanSprite;
   /**
    * The state that any key on the pause screen (26) restores.
    */
   protected int returnState;
   private MahjongCanvas game;
   /**
    * An 8-by-10 grid whose value at row r, column c is r * 10 + c. That one value indexes
    * cardDescriptions, sets the fan sprite frame, and is shown plus one as the fan number 1 to 80.
    */
   private int[][] cardIds = new int[][]{
                                            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
                                            {10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
                                            {20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
                                            {30, 31, 32, 33, 34, 35, 36, 37, 38, 39},
                                            {40, 41, 42, 43, 44, 45, 46, 47, 48, 49},
                                            {50, 51, 52, 53, 54, 55, 56, 57, 58, 59},
                                            {60, 61, 62, 63, 64, 65, 66, 67, 68, 69},
                                            {70, 71, 72, 73, 74, 75, 76, 77, 78, 79}
                                        };
    /**
     * Same shape as cardIds: cardNames[r][c] is the name of the fan whose number is cardIds[r][c]
     * + 1.
     */
    private String[][] cardNames = new String[][]{
            {"大 四 喜", "大 三 元", "绿 一 色", "九 莲 宝 灯", "四 杠", "连 七 对", "十 三 幺", "清 幺 九", "小 四 喜", "小 三 元"},
            {"字 一 色", "四 暗 刻", "一 色 双 龙 会", "一 色 四 同 顺", "一 色 四 节 高", "一 色 四 步 高", "三 杠", "混 幺 九", "七 对", "七 星 不 靠"},
            {"全 双 刻", "清 一 色", "一 色 三 同 顺", "一 色 三 节 高", "全 大", "全 中", "全 小", "清 龙", "三 色 双 龙 会", "一 色 三 步 高"},
            {"全 带 五", "三 同 刻", "三 暗 刻", "全 不 靠", "组 合 龙", "大 于 五", "小 于 五", "三 风 刻", "花 龙", "推 不 倒"},
            {"三 色 三 同 顺", "三 色 三 节 高", "无 番 和", "妙 手 回 春", "海 底 捞 月", "杠 上 开 花", "抢 杠 和", "碰 碰 和", "混 一 色", "三 色 三 步 高"},
            {"五 门 齐", "全 求 人", "双 暗 杠", "双 箭 刻", "全 带 幺", "不 求 人", "双 明 杠", "和 绝 张", "箭 刻", "圈 风 刻"},
            {"门 风 刻", "门 前 清", "平 和", "四 归 一", "双 同 刻", "双 暗 刻", "暗 杠", "断 幺", "一 般 高", "喜 相 逢"},
            {"连 六", "老 少副", "幺 九 刻", "明 杠", "缺 一 门", "无 字", "边 张", "坎 张", "单 钓 将", "自 摸"}
    };
    /**
     * Point label for each fan, matched to cardNames by the same row and column.
     */
    private String[][] cardScores = new String[][]{
            {"88番", "88番", "88番", "88番", "88番", "88番", "88番", "64番", "64番", "64番"},
            {"64番", "64番", "64番", "48番", "48番", "32番", "32番", "32番", "24番", "24番"},
            {"24番", "24番", "24番", "24番", "24番", "24番", "24番", "16番", "16番", "16番"},
            {"16番", "16番", "16番", "16番", "16番", "16番", "16番", "16番", "8番", "8番"},
            {"8番", "8番", "8番", "8番", "8番", "8番", "8番", "6番", "6番", "6番"},
            {"6番", "6番", "6番", "6番", "4番", "4番", "4番", "4番", "2番", "2番"},
            {"2番", "2番", "2番", "2番", "2番", "2番", "2番", "2番", "1番", "1番"},
            {"1番", "1番", "1番", "1番", "1番", "1番", "1番", "1番", "1番", "1番"}
    };
    /**
     * A flat list indexed by selectedCardValue, so its entries must follow cardNames in row-by-row
     * order. Count entries, not source lines: some lines hold two strings, so adding or removing
     * one shifts the text of every later fan.
     */
    private String[] cardDescriptions = new String[]{
            "由4副风刻(杠)组成的和牌。不计圈风刻、门风刻、三风刻、碰碰和",
            "和牌中，有中发白3副刻子。不计箭刻",
            "由23468条及发字中的任何牌组成的顺子、刻五、将的和牌。不计混一色。如无“发”字组成的各牌，可计清一色",
            "由一种花色序数牌子按1112345678999组成的特定牌型，见同花色任何1张序数牌即成和牌。不计清一色",
            "4个杠",
            "由一种花色序数牌组成序数相连的7个对子的和牌。不计清一色、不求人、单钓",
            "由3种序数牌的一、九牌，7种字牌及其中一对作将组成的和牌。不计五门齐、不求人、单钓",
            "由序数牌一、九刻子组成的和牌。不计碰碰和、同刻、元字",
            "和牌时有风牌的3副刻子及将牌。不计三风刻",
            "和牌时有箭牌的两副刻子及将牌。不计箭刻",
            "由字牌的刻子(杠)、将组成的和牌。不计碰碰和",
            "4个暗刻(暗杠)。不计门前清、碰碰和",
            "一种花色的两个老少副，5为将牌。不计平各、七对、清一色",
            "一种花色4副序数相同的顺子，不计一色三节高、一般高、四归一",
            "一种花色4副依次递增一位数的刻子不计一色三同顺、碰碰和 32番",
            "一种花色4副依次递增一位数或依次递增二位数的顺子",
            "3个杠",
            "由字牌和序数牌一、九的刻了用将牌组成的各牌。不计碰碰和 24番",
            "由7个对子组成和牌。不计不求人、单钓",
            "必须有7个单张的东西南北中发白，加上3种花色，数位按147、258、369中的7张序数牌组成没有将牌的和牌。不计五门齐、不求人、单钓",
            "由2、4、6、8序数牌的刻了、将牌组成的和牌。不计碰碰和、断幺",
            "由一种花色的序数牌组成和各牌。不无字",
            "和牌时有一种花色3副序数相同的顺了。不计一色三节高",
            "和牌时有一种花色3副依次递增一位数字的刻了。不计一色三同顺",
            "由序数牌789组成的顺了、刻子(杠)、将牌的和牌。不计无字",
            "由序数牌456组成的顺子、刻子(杠)、将牌的和牌。不计断幺",
            "由序数牌123组成的顺子、刻子(杠)将牌的的和牌。不计无字",
            "和牌时，有一种花色1-9相连接的序数牌",
            "2种花色2个老少副、另一种花色5作将的和牌。不计喜相逢、老少副、无字、平和",
            "和牌时，有一种花色3副依次递增一位或依次递增二位数字的顺子",
            "每副牌及将牌必须有5的序数牌。不计断幺",
            "3个序数相同的刻子(杠)", "3个暗刻 12番",
            "由单张3种花色147、258、369不能错位的序数牌及东南西北中发白中的任何14张牌组成的和牌。不计五门齐、不求人、单钓",
            "3种花色的147、258、369不能错位的序数牌",
            "由序数牌6-9的顺子、刻子、将牌组成的和牌。不计无字",
            "由序数牌1-4的顺子、刻子、将牌组成的和牌。不计无字",
            "3个风刻",
            "3种花色的3副顺子连接成1-9的序数牌",
            "由牌面图形没有上下区别的牌组成的和牌，包括1234589饼、245689条、白板。不计缺一门",
            "和牌时，有3种花色3副序数相同的顺子",
            "和牌时，有3种花色3副依次递增一位数的刻子",
            "和牌后，数不出任何番种分(花牌不计算在内)",
            "自摸牌墙上最后一张牌和牌。不计自摸",
            "和打出的最后一张牌",
            "开杠抓进的牌成和牌(不包括补花)不计自摸",
            "和别人自抓开明杠的牌。不计和绝张",
            "由4副刻子(或杠)、将牌组成的和牌",
            "由一种花色序数牌及字牌组成的和牌",
            "3种花色3副依次递增一位序数的顺子",
            "和牌时3种序数牌、风、箭牌齐全",
            "全靠吃牌、碰牌、单钓别人批出的牌和牌。不计单钓",
            "2个暗杠", "2副箭刻(或杠)",
            "和牌时，每副牌、将牌都有幺牌",
            "4副牌及将中没有吃牌、碰牌(包括明杠)，自摸和牌",
            "2个明杠",
            "和牌池、桌面已亮明的3张牌所剩的第4张牌(抢杠和不计和绝张)",
            "由中、发、白3张相同的牌组成的刻子",
            "与圈风相同的风刻",
            "与本门风相同的风刻",
            "没有吃、碰、明杠，和别人打出的牌",
            "由4副顺子及序数牌作将组成的和牌，边、坎、钓不影响平和",
            "和牌中，有4张相同的牌归于一家的顺、刻子、对、将牌中(不包括杠牌)",
            "2副序数相同的刻子 66 双暗刻 2个暗刻",
            "2个暗刻组成的胡牌",
            "自抓4张相同的牌开杠",
            "和牌中没有一、九及字牌 1 番",
            "由一种花色2副相同的顺子组成的牌",
            "2种花色2副序数相同的顺子",
            "一种花色6张相连接的序数牌",
            "一种花色牌的123、789两副顺子",
            "3张相同的一、九序数牌及字牌组成的刻子(或杠)",
            "自己有暗刻，碰别人打出的一张相同的牌开杠：或自己抓进一张与碰的明刻相同的牌开杠",
            "和牌中缺少一种花色序数牌",
            "和牌中没有风、箭牌",
            "单和123的3及789的7或1233和3、77879和7都为张。手中有12345和3，56789和6不算边张",
            "和2张牌之间的牌。4556和5也为坎张，手中有45567和6不算坎张",
            "钓单张牌作将成和", "自己抓进牌成和牌"
   };
   /**
    * Counts 0 to 100, one step per paint, and goes back to 0 after reaching 100.
    */
   private int frameCounter;
   /**
    * Number of frames the empty-save notice has been shown. It is reset to 0 when state 19 is
    * entered.
    */
   private int emptyNoticeTimer;
   /**
    * Column of the selected fan in cardIds. It is also the highlighted line on the table page.
    */
   private int cardCol;
   /**
    * Row of the selected fan in cardIds. Each row is one table page of ten fans.
    */
   private int cardRow;
   private int selectedCardValue;
   /**
    * In state 23, chooses between the table (false) and the selected fan's detail view (true).
    * Keys are handled differently in each.
    */
   private boolean showingCardDetail;
   private String drawnText;
   /**
    * Glyph width and also the side of the square bitmap drawBitmapText reads. The glyph arrays
    * hold 24 bytes because 12 rows at 2 bytes each fill them.
    */
   private int fontWidth;
   private int fontHeight;

   /**
    * Only sets defaults and queues image paths. Images and sprites are created later in begin.
    */
   public MahjongHelpScreen(MahjongCanvas game) {
      this.selectedIndex = 0;
      this.emptyNoticeTimer = 0;
      this.frameCounter = 0;
      this.cardCol = 0;
      this.cardRow = 0;
      this.selectedCardValue = 0;
      this.showingCardDetail = false;
      this.drawnText = null;
      this.fontWidth = 12;
      this.fontHeight = 12;
      this.game = game;
      // begin reads images back with nextImage in exactly this order, so the two lists must be
      // reordered together.
      this.imagePaths = new Vector();
      this.imagePaths.addElement("/menu/face.png");
      this.imagePaths.addElement("/menu/menubutouming.png");
      this.imagePaths.addElement("/menu/menutouming.png");
      this.imagePaths.addElement("/menu/table1.png");
      this.imagePaths.addElement("/menu/fanxing.png");
      this.imagePaths.addElement("/res/tishikuang.png");
      // The screen starts in state 18, which neither onKeyPressed nor paint handles, so it shows and
      // does nothing until something else sets the state.
      this.state = 18;
   }

   /**
    * Reads the six images back in the constructor's path order. It wraps the second, third and
    * fifth in animated sprites and resets the menu cursor and fan selection, so the screen always
    * opens on menu entry 0 and fan number 1.
    */
   public final void begin() {
      this.mainBackground = game.nextImage();
      this.buttonSkinA = game.nextImage();
      this.buttonSkinB = game.nextImage();
      this.helpBackground = this.game.nextImage();
      this.fanSkin = this.game.nextImage();
      this.emptyRecordBackground = this.game.nextImage();
      this.selectedIndex = 0;
      this.buttonSpriteA = new AnimatedSprite("/menu/menubutouming.sprite", this.buttonSkinA.image);
      this.buttonSpriteB = new AnimatedSprite("/menu/menutouming.sprite", this.buttonSkinB.image);
      this.fanSprite = new AnimatedSprite("/menu/fanxing.sprite", this.fanSkin.image);
      // Puts each sprite on sequence 0, the idle pose. The check skips the call when the sprite is
      // already there.
      if(this.buttonSpriteA.getAction() != 0) {
         this.buttonSpriteA.setAction((byte)0);
      }

      if(this.buttonSpriteB.getAction() != 0) {
         this.buttonSpriteB.setAction((byte)0);
      }

      if(this.fanSprite.getAction() != 0) {
         this.fanSprite.setAction((byte)0);
      }

      this.cardRow = 0;
      this.cardCol = 0;
      this.selectedCardValue = 0;
      // The fan sprite's frame always tracks selectedCardValue, here 0.
      if(this.fanSprite.getFrame() != this.selectedCardValue) {
         this.fanSprite.setFrame((byte)this.selectedCardValue);
      }

   }

   /**
    * Releases the game's image cache and the sprites. begin must run again before this
    * screen paints or handles keys.
    */
   public final void end() {
      // The image cache belongs to the game, so it is cleared only when a game reference is
      // present.
      if(this.game != null) {
         this.game.clearImages();
      }

      this.buttonSpriteA = null;
      this.buttonSpriteB = null;
      this.fanSprite = null;
   }

   /**
    * Dispatches on state. Each handled key returns or breaks right away. Keys a state does not
    * list, and every key in states 19, 25 and any unlisted state, do nothing.
    */
   public final void onKeyPressed(int key) {
      switch(this.state) {
         case 1:
            if(key == 1) {
               // Key 1 moves the cursor back one entry, wrapping from 0 to 8.
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  // The main menu has 9 entries, 0 to 8, and they wrap at both ends. The button
                  // sprite sequence is selectedIndex + 1, because sequence 0 is the idle pose that
                  // returnToMenu and begin restore.
                  this.selectedIndex = 8;
               }

               this.buttonSpriteA.setAction((byte)(this.selectedIndex + 1));
               this.buttonSpriteB.setAction((byte)(this.selectedIndex + 1));
               return;
            }

            if(key == 2) {
               // Key 2 moves forward, wrapping from 8 back to 0, and restarts both button sprites
               // on the matching sequence.
               ++this.selectedIndex;
               if(this.selectedIndex > 8) {
                  this.selectedIndex = 0;
               }

               this.buttonSpriteA.setAction((byte)(this.selectedIndex + 1));
               this.buttonSpriteB.setAction((byte)(this.selectedIndex + 1));
               return;
            }

            // Either 1024 or 16384 activates the entry under the cursor.
            if(key == 1024 || key == 16384) {
               BattleScreen battleScreen;
               switch(this.selectedIndex) {
                  case 0:
                     // New game: the game state is reset first, then the loading scene leads to
                     // the map screen.
                     this.game.resetGame();
                     this.openCardSelection();
                     return;
                  case 1:
                     // When the save is empty, the screen shows the "no record" notice (state 19)
                     // instead of entering the map. When the save exists, loadGame is called
                     // a second time after openCardSelection.
                     if(!this.game.loadGame()) {
                        System.out.println("存档为空");
                        this.emptyNoticeTimer = 0;
                        this.state = 19;
                        return;
                     }

                     this.openCardSelection();
                     this.game.loadGame();
                     return;
                  default:
                     return;
                  case 2:
                     // The battle screen is prepared before the loading scene takes it over, with
                     // this screen passed as the origin.
                     battleScreen = this.game.battleScreen;
                     battleScreen.prepare();
                     this.game.loadingScene.enter(this, battleScreen);
                     return;
                  case 3:
                     // The fan table always opens on fan number 1, with the sprite frame synced to
                     // it.
                     this.cardRow = 0;
                     this.cardCol = 0;
                     this.selectedCardValue = 0;
                     this.fanSprite.setFrame((byte)this.selectedCardValue);
                     this.state = 23;
                     return;
                  case 4:
                     this.state = 24;
                     return;
                  case 5:
                     // Asks the platform to open the portal. exitRequested is set on both the
                     // success and the exception path, through the return statement and through
                     // finally.
                     try {
                        MahjongCanvas.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                        MahjongCanvas.exitRequested = true;
                        return;
                     } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                     } finally {
                        MahjongCanvas.exitRequested = true;
                     }

                     return;
                  case 6:
                     // resetPageState switches to state 4 and zeroes tick. The text is then
                     // wrapped to 176 pixels with the normal font.
                     this.resetPageState();
                     this.pageLines = MahjongCanvas.wrapText("地图建筑功能介绍\n麻将馆：挑战美女，赠送礼物\n怡红院：恢复体力，帮助对话\n杂货铺：购买牌型，购买礼物\n麻将协会：学习技能\n赌馆：赌博挣钱\n荣誉馆：查看当前荣誉\n操作说明\n方向键上：向上移动\n方向键下：向下移动\n方向键左：向左移动\n方向键右：向右移动\n中键：选择\n左软键：确定\n右软键：调出菜单/返回\n", 176, this.game.normalFont);
                     this.pageIndex = 0;
                     // Gives the last page index from the line count. With 15 lines, 15 % 11 = 4,
                     // so lastPageIndex = 15 / 11 = 1, which is two pages. With 22 lines, 22 % 11
                     // = 0, so 22 / 11 - 1 = 1, again two full pages.
                     if(this.pageLines.length % this.linesPerPage == 0) {
                        this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage - 1);
                        return;
                     }

                     this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage);
                     return;
                  case 7:
                     // Set before the page state so paint titles the pages "关于" rather than "帮助".
                     this.showingAbout = true;
                     this.resetPageState();
                     this.pageLines = MahjongCanvas.wrapText("美女碰碰胡之麻行天下\n示例游戏\n公司电话：\n12345678\n公司邮箱：\nsupport@company.example\n", 176, this.game.normalFont);
                     this.pageIndex = 0;
                     if(this.pageLines.length % this.linesPerPage == 0) {
                        this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage - 1);
                        return;
                     }

                     this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage);
                     return;
                  case 8:
                     // Opens the exit prompt. Its confirm key leads to the portal page (29).
                     this.state = 28;
                     return;
               }
            }
            break;
         case 4:
            // Back goes to the main menu and clears the page text and the about flag, so the next
            // text screen starts clean.
            if(key == 2048) {
               this.selectedIndex = 0;
               this.returnToMenu();
               this.pageLines = null;
               this.showingAbout = false;
               return;
            }

            // Keys 1024, 16384 and 8 go to the next page, wrapping from lastPageIndex to 0.
            // Example: with two pages, page index 1 goes to 0.
            if(key == 1024 || key == 16384 || key == 8) {
               ++this.pageIndex;
               if(this.pageIndex > this.lastPageIndex) {
                  this.pageIndex = 0;
                  return;
               }
               break;
            }

            // Key 4 goes back one page, wrapping from 0 to lastPageIndex.
            if(key == 4) {
               --this.pageIndex;
               if(this.pageIndex < 0) {
                  this.pageIndex = this.lastPageIndex;
                  return;
               }
            }
            break;
         case 19:
         case 25:
         default:
            break;
         case 23:
            // In table mode, 1024 or 16384 opens the detail view, keys 4, 8, 1 and 2 move the
            // selection, and 2048 goes back to the menu.
            if(!this.showingCardDetail) {
               if(key != 1024 && key != 16384) {
                  if(key == 4) {
                     // Left steps back one column. Past column 0 it moves to the last column of
                     // the previous row, and past row 0 it wraps to the last row. Example: from
                     // row 0, column 0 it lands on row 7, column 9, which is value 79.
                     --this.cardCol;
                     if(this.cardCol < 0) {
                        this.cardCol = this.cardIds[this.cardRow].length - 1;
                        --this.cardRow;
                        if(this.cardRow < 0) {
                           this.cardRow = this.cardIds.length - 1;
                        }
                     }

                     this.selectedCardValue = this.cardIds[this.cardRow][this.cardCol];
                     this.fanSprite.setFrame((byte)this.selectedCardValue);
                     return;
                  }

                  if(key == 8) {
                     // Right mirrors left. Past column 9 it goes to column 0 of the next row, so
                     // row 7, column 9 wraps to row 0, column 0, which is value 0.
                     ++this.cardCol;
                     if(this.cardCol > this.cardIds[this.cardRow].length - 1) {
                        this.cardCol = 0;
                        ++this.cardRow;
                        if(this.cardRow > this.cardIds.length - 1) {
                           this.cardRow = 0;
                        }
                     }

                     this.selectedCardValue = this.cardIds[this.cardRow][this.cardCol];
                     this.fanSprite.setFrame((byte)this.selectedCardValue);
                     return;
                  }

                  // Up and down change only the row (the table page) and keep the column. They
                  // wrap between 0 and 7.
                  if(key == 1) {
                     --this.cardRow;
                     if(this.cardRow < 0) {
                        this.cardRow = this.cardIds.length - 1;
                     }

                     this.selectedCardValue = this.cardIds[this.cardRow][this.cardCol];
                     this.fanSprite.setFrame((byte)this.selectedCardValue);
                     return;
                  }

                  if(key == 2) {
                     ++this.cardRow;
                     if(this.cardRow > this.cardIds.length - 1) {
                        this.cardRow = 0;
                     }

                     this.selectedCardValue = this.cardIds[this.cardRow][this.cardCol];
                     this.fanSprite.setFrame((byte)this.selectedCardValue);
                     return;
                  }

                  if(key == 2048) {
                     this.selectedIndex = 0;
                     this.returnToMenu();
                     return;
                  }
               } else {
                  // Opens the detail view for the selected fan. The wrapped text is rebuilt on
                  // every open.
                  this.cardDetailLines = MahjongCanvas.wrapText(this.cardDescriptions[this.selectedCardValue], 220, this.game.normalFont);
                  this.scrollOffset = 0;
                  this.showingCardDetail = true;
                  return;
               }
            } else if(key == 2048) {
               this.showingCardDetail = false;
               return;
            }
            break;
         case 24:
            // 16384, 1 or 2 flip game.paused. Paint's sound label and music switching both follow
            // that flag.
            if(key == 16384 || key == 1 || key == 2) {
               if(!this.game.paused) {
                  this.game.paused = true;
                  return;
               }

               this.game.paused = false;
               return;
            }

            if(key == 2) {
               if(!this.game.paused) {
                  this.game.paused = true;
                  return;
               }

               this.game.paused = false;
               return;
            }

            if(key == 2048) {
               this.selectedIndex = 0;
               this.returnToMenu();
               return;
            }
            break;
         case 26:
            // Any key closes the pause screen, sets game.active, and restores returnState.
            this.game.active = true;
            this.state = this.returnState;
            return;
         case 27:
            // Confirm asks the platform to open the portal, then requests exit even if the request
            // threw.
            if(key == 1024) {
               try {
                  MahjongCanvas.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
               } catch (ConnectionNotFoundException e) {
                  e.printStackTrace();
               }

               MahjongCanvas.exitRequested = true;
               return;
            }

            if(key == 2048) {
               this.selectedIndex = 0;
               this.returnToMenu();
               this.backImage = null;
               return;
            }
            break;
         case 28:
            // Confirm loads back.png once and caches it for states 27 and 29, then shows the
            // portal page. A failed load is only printed.
            if(key == 1024) {
               if(this.backImage == null) {
                  try {
                     this.backImage = Image.createImage("/back.png");
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }

               this.state = 29;
               return;
            }

            if(key == 2048) {
               this.selectedIndex = 0;
               this.returnToMenu();
               return;
            }
            break;
         case 29:
            // On the portal page, confirm opens the portal and exits, and the back key exits
            // without opening anything.
            if(key == 1024) {
               try {
                  MahjongCanvas.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
               } catch (ConnectionNotFoundException e) {
                  e.printStackTrace();
               }

               MahjongCanvas.exitRequested = true;
               return;
            }

            if(key == 2048) {
               MahjongCanvas.exitRequested = true;
               return;
            }
      }

   }

   /**
    * Shared by the help and about entries. The caller must still fill pageLines and the page
    * indexes afterwards, because paint reads them in state 4.
    */
   private void resetPageState() {
      this.tick = 0;
      this.state = 4;
   }

   public final void onKeyReleased(int key) {
   }

   /**
    * Opens the loading scene, which then leads to the map screen. Despite its name, this method
    * does not open the card table.
    */
   public final void openCardSelection() {
      this.game.loadingScene.enter(this, this.game.mapScreen);
   }

   /**
    * Besides going back to state 1, returns both button sprites to the idle sequence 0.
    */
   private void returnToMenu() {
      this.selectedIndex = 0;
      this.tick = 0;
      this.buttonSpriteA.setAction((byte)0);
      this.buttonSpriteB.setAction((byte)0);
      this.state = 1;
   }

   /**
    * Music is started on every paint when game.paused and game.active are both true, and stopped
    * otherwise. The current state's sub-screen is drawn next, then tick goes up by one.
    */
   public final void paint() {
      if(this.game.paused && this.game.active) {
         MahjongCanvas.startMusic();
      } else {
         MahjongCanvas.stopMusic();
      }

      if(this.frameCounter >= 100) {
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

      switch(this.state) {
         case 1:
            this.paintBackground();
            break;
         case 4:
            this.graphics.drawImage(this.helpBackground.image, 0, 0, 0);
            if(!this.showingAbout) {
               this.game.drawOutlinedText("帮    助", 120, 15, 16776896, 7617793, 17, this.game.smallFont);
            } else {
               this.game.drawOutlinedText("关    于", 120, 15, 16776896, 7617793, 17, this.game.smallFont);
            }

            this.graphics.setColor(0);
            // The page counter is shown one-based, for example "1/2" on the first of two pages.
            this.graphics.drawString((new StringBuffer()).append(this.pageIndex + 1).append("/").append(this.lastPageIndex + 1).toString(), 120, 300, 17);
            // The page-turn soft label appears only when there is more than one page.
            if(this.lastPageIndex > 0) {
               this.game.drawOutlinedText("翻页", 0, 320, 16776896, 7617793, 36, this.game.normalFont);
            }

            for(int line = 0; line < this.linesPerPage; ++line) {
               this.graphics.setFont(this.game.normalFont);
               this.graphics.setColor(0);
               // Keeps the last, partial page in range. With 15 lines, page 1 draws indexes 11 to
               // 14 and skips the other seven slots.
               if(this.pageIndex * this.linesPerPage + line < this.pageLines.length) {
                  this.graphics.drawString(this.pageLines[this.pageIndex * this.linesPerPage + line], 120, 45 + line * 22, 17);
               }
            }

            this.game.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.game.normalFont);
            break;
         case 19:
            this.paintBackground();
            // The notice is shown for 15 painted frames. After that, state returns to the main
            // menu (1). Keys are ignored during this time because case 19 in onKeyPressed does
            // nothing.
            if(this.emptyNoticeTimer < 15) {
               // The notice is drawn over the main menu background, which paintBackground keeps
               // animating.
               this.graphics.drawImage(this.emptyRecordBackground.image, 120, 140, 17);
               this.drawBitmapText("游戏无记录", 16773120, 90, 159, 10, this.graphics);
            }

            if(this.emptyNoticeTimer < 15) {
               this.emptyNoticeTimer++;
            }

            if(this.emptyNoticeTimer == 15) {
               this.state = 1;
            }
            break;
         case 23:
            this.paintCardDetail();
            break;
         case 24:
            this.graphics.drawImage(this.helpBackground.image, 0, 0, 0);
            this.game.drawOutlinedText("设    置", 120, 15, 16776896, 7617793, 17, this.game.smallFont);
            this.graphics.setColor(0);
            // The label shows on or off from game.paused, the same flag that decides whether paint
            // starts the music.
            if(this.game.paused) {
               this.graphics.drawString("<< 声音：开 >>", 120, 153, 17);
            } else {
               this.graphics.drawString("<< 声音：关 >>", 120, 153, 17);
            }

            this.game.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.game.normalFont);
            break;
         case 26:
            this.graphics.setColor(0);
            // The prompt screens paint a full 240 by 320 black background, then draw white text
            // with soft-key labels in the bottom corners.
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(16777215);
            this.graphics.drawString("游戏暂停", 120, 140, 17);
            this.graphics.drawString("按任意键继续", 120, 180, 17);
            break;
         case 27:
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            // backImage is drawn over the black fill. It is filled only by the confirm key in
            // state 28.
            this.graphics.drawImage(this.backImage, 0, 0, 0);
            this.graphics.setColor(16777215);
            this.graphics.drawString("确定要访问游戏频", 120, 140, 17);
            this.graphics.drawString("道并退出游戏吗？", 120, 180, 17);
            this.graphics.drawString("确定", 1, 319, 36);
            this.graphics.drawString("返回", 239, 319, 40);
            break;
         case 28:
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(16777215);
            this.graphics.drawString("是否退出游戏？", 120, 150, 17);
            this.graphics.drawString("是", 1, 319, 36);
            this.graphics.drawString("否", 239, 319, 40);
            break;
         case 29:
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.drawImage(this.backImage, 0, 0, 0);
            this.graphics.setColor(16777215);
            this.graphics.drawString("更多精彩游戏", 120, 70, 17);
            this.graphics.drawString("尽在游戏频道", 120, 90, 17);
            this.graphics.drawString("wap.games.example", 120, 110, 17);
            this.graphics.drawString("确定", 1, 319, 36);
            this.graphics.drawString("退出", 239, 319, 40);
      }

      ++this.tick;
   }

   /**
    * In table mode, draws the ten fans of row cardRow as one page, then redraws the selected line
    * in red on top. In detail mode, places the name, the fan sprite and the description using
    * rectangles from the fan sprite.
    */
   private void paintCardDetail() {
      this.graphics.drawImage(this.helpBackground.image, 0, 0, 0);
      this.game.drawOutlinedText("番型介绍", 120, 15, 16776896, 7617793, 17, this.game.smallFont);
      if(!this.showingCardDetail) {
         this.game.drawOutlinedText("番型名称", 120, 50, 16776896, 7617793, 17, this.game.normalFont);
         this.game.drawOutlinedText("编号", 10, 50, 16776896, 7617793, 20, this.game.normalFont);
         this.game.drawOutlinedText("番数", 230, 50, 16776896, 7617793, 24, this.game.normalFont);
         this.graphics.setColor(0);

         // Each pass draws entry cardRow, row as one screen line at y 72 + row * 22: fan number at
         // the left, name centered, points right-aligned.
         for(int row = 0; row < this.cardNames[this.cardRow].length; ++row) {
            this.graphics.drawString(this.cardNames[this.cardRow][row], 120, 72 + row * 22, 17);
            this.graphics.drawString((new StringBuffer()).append(this.cardIds[this.cardRow][row] + 1).toString(), 10, 72 + row * 22, 20);
            this.graphics.drawString(this.cardScores[this.cardRow][row], 230, 72 + row * 22, 24);
         }

         // The selected line is drawn a second time in red at the same spot, which covers the
         // black text under it.
         this.graphics.setColor(16711680);
         this.graphics.drawString(this.cardNames[this.cardRow][this.cardCol], 120, 72 + this.cardCol * 22, 17);
         this.graphics.drawString((new StringBuffer()).append(this.cardIds[this.cardRow][this.cardCol] + 1).toString(), 10, 72 + this.cardCol * 22, 20);
         this.graphics.drawString(this.cardScores[this.cardRow][this.cardCol], 230, 72 + this.cardCol * 22, 24);
         this.graphics.setColor(0);
         // Page indicator: for example, the third row shows "3/8".
         this.graphics.drawString((new StringBuffer()).append(this.cardRow + 1).append("/").append(this.cardIds.length).toString(), 120, 300, 17);
         this.game.drawOutlinedText("查看", 0, 320, 16776896, 7617793, 36, this.game.normalFont);
         this.game.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.game.normalFont);
      } else {
         this.graphics.setColor(0);
         // The name line and the "介绍" label are positioned by the fan sprite's rectangles 0 and 1
         // of sequence 73. The sprite itself is painted between them.
         this.graphics.drawString((new StringBuffer("名称：")).append(this.cardNames[this.cardRow][this.cardCol]).toString(), this.fanSprite.getRectX(73, 0), this.fanSprite.getRectY(73, 0), 20);
         this.fanSprite.paint(this.graphics);
         this.graphics.drawString("介绍：", this.fanSprite.getRectX(73, 1), this.fanSprite.getRectY(73, 1), 20);

         // Description lines start 22 pixels below rectangle 1 and are spaced 22 pixels apart.
         // Only the first detailLineCount lines are drawn.
         for(int line = 0; line < this.detailLineCount; ++line) {
            if(0 * this.detailLineCount + line < this.cardDetailLines.length) {
               this.graphics.drawString(this.cardDetailLines[0 * this.detailLineCount + line], 10, this.fanSprite.getRectY(73, 1) + line * 22 + 22, 20);
            }
         }

         this.game.drawOutlinedText("返回", 240, 320, 16776896, 7617793, 40, this.game.normalFont);
      }

   }

   /**
    * Fills the screen white and draws the background. Each button sprite then advances one frame
    * per paint until it reaches the last frame of its sequence and holds it there.
    */
   private void paintBackground() {
      this.graphics.setColor(255, 255, 255);
      this.graphics.fillRect(0, 0, 240, 320);
      this.game.drawSprite(0, 0, this.mainBackground.width, this.mainBackground.height, 0, 0, this.mainBackground);
      if(this.buttonSpriteA.getFrame() < this.buttonSpriteA.getFrameCount() - 1) {
         this.buttonSpriteA.nextFrame();
      }

      this.buttonSpriteA.paint(this.graphics);
      if(this.buttonSpriteB.getFrame() < this.buttonSpriteB.getFrameCount() - 1) {
         this.buttonSpriteB.nextFrame();
      }

      this.buttonSpriteB.paint(this.graphics);
   }

   /**
    * Draws text from built-in 12-by-12 bitmaps, one per character. Five characters have their own
    * bitmap and every other character shares the default one. Each set pixel is drawn in color.
    */
   private void drawBitmapText(String text, int color, int x, int y, int charsPerLine, Graphics g) {
      g.setColor(color);
      this.drawnText = text;
      // On null text only the color is set and nothing is drawn.
      if(this.drawnText == null) {
         return;
      } else {
         char[] glyph;
         for(int index = 0; index < this.drawnText.length(); ++index) {
            // 12x12 glyph bitmaps, two bytes per row, most significant bit leftmost
            switch(this.drawnText.charAt(index)) {
               case '录':
                  (glyph = new char[24])[0] = 63;
                  glyph[1] = 128;
                  glyph[3] = 128;
                  glyph[4] = 31;
                  glyph[5] = 128;
                  glyph[7] = 128;
                  glyph[8] = 255;
                  glyph[9] = 240;
                  glyph[10] = 4;
                  glyph[12] = 36;
                  glyph[13] = 64;
                  glyph[14] = 22;
                  glyph[15] = 128;
                  glyph[16] = 13;
                  glyph[18] = 52;
                  glyph[19] = 128;
                  glyph[20] = 196;
                  glyph[21] = 112;
                  glyph[22] = 12;
                  glyph[23] = 32;
                  break;
               case '游':
                  (glyph = new char[24])[0] = 72;
                  glyph[1] = 128;
                  glyph[2] = 36;
                  glyph[3] = 128;
                  glyph[4] = 1;
                  glyph[5] = 240;
                  glyph[6] = 158;
                  glyph[8] = 73;
                  glyph[9] = 240;
                  glyph[10] = 14;
                  glyph[11] = 32;
                  glyph[12] = 42;
                  glyph[13] = 64;
                  glyph[14] = 75;
                  glyph[15] = 240;
                  glyph[16] = 202;
                  glyph[17] = 64;
                  glyph[18] = 74;
                  glyph[19] = 64;
                  glyph[20] = 82;
                  glyph[21] = 64;
                  glyph[22] = 102;
                  glyph[23] = 192;
                  break;
               case '无':
                  (glyph = new char[24])[1] = 64;
                  glyph[2] = 127;
                  glyph[3] = 224;
                  glyph[4] = 4;
                  glyph[6] = 4;
                  glyph[8] = 4;
                  glyph[10] = 255;
                  glyph[11] = 240;
                  glyph[12] = 6;
                  glyph[14] = 10;
                  glyph[16] = 10;
                  glyph[18] = 18;
                  glyph[19] = 16;
                  glyph[20] = 34;
                  glyph[21] = 16;
                  glyph[22] = 193;
                  glyph[23] = 240;
                  break;
               case '记':
                  (glyph = new char[24])[0] = 64;
                  glyph[2] = 39;
                  glyph[3] = 224;
                  glyph[5] = 32;
                  glyph[7] = 32;
                  glyph[8] = 224;
                  glyph[9] = 32;
                  glyph[10] = 39;
                  glyph[11] = 224;
                  glyph[12] = 36;
                  glyph[14] = 36;
                  glyph[16] = 36;
                  glyph[18] = 36;
                  glyph[19] = 16;
                  glyph[20] = 52;
                  glyph[21] = 16;
                  glyph[22] = 35;
                  glyph[23] = 240;
                  break;
               case '戏':
                  (glyph = new char[24])[0] = 1;
                  glyph[2] = 1;
                  glyph[3] = 64;
                  glyph[4] = 249;
                  glyph[5] = 32;
                  glyph[6] = 9;
                  glyph[7] = 240;
                  glyph[8] = 151;
                  glyph[10] = 81;
                  glyph[11] = 32;
                  glyph[12] = 33;
                  glyph[13] = 32;
                  glyph[14] = 33;
                  glyph[15] = 64;
                  glyph[16] = 80;
                  glyph[17] = 128;
                  glyph[18] = 73;
                  glyph[19] = 80;
                  glyph[20] = 130;
                  glyph[21] = 48;
                  glyph[22] = 4;
                  glyph[23] = 16;
                  break;
               default:
                  (glyph = new char[24])[1] = 32;
                  glyph[2] = 7;
                  glyph[3] = 240;
                  glyph[4] = 245;
                  glyph[5] = 32;
                  glyph[6] = 149;
                  glyph[7] = 32;
                  glyph[8] = 149;
                  glyph[9] = 32;
                  glyph[10] = 151;
                  glyph[11] = 224;
                  glyph[12] = 148;
                  glyph[13] = 32;
                  glyph[14] = 244;
                  glyph[16] = 148;
                  glyph[17] = 16;
                  glyph[18] = 4;
                  glyph[19] = 16;
                  glyph[20] = 4;
                  glyph[21] = 16;
                  glyph[22] = 3;
                  glyph[23] = 240;
            }

            int glyphSize = this.fontWidth;
            // Glyphs are laid out ten per line, 12 pixels apart, and each new line starts
            // fontHeight + 5 = 17 pixels lower. Example: for "游戏无记录" at x 90, index 4 draws at x
            // 90 + 4 * 12 = 138, y 159.
            int glyphX = x + index % 10 * this.fontWidth;
            int glyphY = y + index / 10 * (this.fontHeight + 5);
            // With fontWidth 12, (12 - 1) / 8 + 1 = 2 bytes per row. Over 12 rows that reads 24
            // bytes, the size of every glyph array. A different fontWidth needs arrays of
            // fontWidth * bytesPerRow entries.
            int bytesPerRow = (glyphSize - 1) / 8 + 1;

            for(int row = 0; row < glyphSize; ++row) {
               for(int column = 0; column < bytesPerRow; ++column) {
                  for(int bit = 0; bit < 8; ++bit) {
                     // column << 3 is the byte's x offset of 8 pixels. Each set bit is drawn as a
                     // one-point line, because MIDP Graphics has no single-pixel call.
                     if((glyph[row * bytesPerRow + column] & 128 >> bit) != 0) {
                        g.drawLine(glyphX + (column << 3) + bit, glyphY + row, glyphX + (column << 3) + bit, glyphY + row);
                     }
                  }
               }
            }
         }

      }
   }
}
