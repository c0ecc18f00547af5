/*
 * Runs a two-seat mahjong table on a 240 by 320 canvas, with seat 0 as the player and seat 1 as
 * the computer. step paints whatever screenState selects each frame and also drives the game,
 * while onKey routes key presses by the same state; both work on shared fields such as deck,
 * handTiles, discardPile and meldCount. startRound rebuilds the 136-tile deck and deals through
 * prepareRound and dealTiles. updateAutoAction then paces the computer's turns and queued claims,
 * while handlePlayKey applies the player's discards, claims and item uses. On a win, canFormMelds
 * fills winLayout, settleRound scores it through calculateFan and stores gold, and result, bet and
 * story screens follow.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongCanvas extends BaseScreen {
    /**
     * calendar.get(2) reads Calendar.MONTH; onEnter compares it with SaveData.lastLevel and
     * refreshBoss stores it there.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * Persisted as record "PicRes": byte 0 counts unlocked entries and bytes 1 to 72 hold a
     * permutation of 1 to 72, so the first picRecord[0] entries after byte 0 are the unlocked
     * ones. settleRound grows the count by one per fan.
     */
    public byte[] picRecord = null;
    /**
     * Fan total of the last settled win, set by settleRound from calculateFan.
     */
    public int totalFan = 0;
    /**
     * Seat whose turn it is: 0 for the player, 1 for the computer. It is also the second index of
     * handTiles and discardPile.
     */
    public int currentSeat;
    /**
     * Round phase: 3 right after dealing, 4 normal play, 10 waiting for the player's claim choice,
     * 20 just after a win is declared, 30 once drawBoard has shown it, and 100 when the wall is
     * exhausted.
     */
    public int playStage;
    /**
     * Frame counter for pacing: updateAutoAction acts when it reaches 2 for a turn or 6 for a
     * queued claim, and setting it to -5 adds seven frames of delay. The deal screen (state 15)
     * also counts it up to 15.
     */
    public int waitCounter = 0;
    /**
     * 1 while the current seat holds its drawn or claimed fourteenth tile and must discard; 0 once
     * it has discarded, or after a kong, while a draw is still due.
     */
    public int hasDrawn = 1;
    /**
     * Counts discards by either seat; both the player's discard path and aiChooseDiscard add to
     * it.
     */
    public int turnCount;
    /**
     * deck[0] is the number of wall tiles left and deck[1..deck[0]] holds their codes. Draws and
     * removals shift the tail down so the live part stays packed from index 1.
     */
    public short[] deck = new short[137];
    /**
     * handTiles[slot][seat]: slots below meldCount[seat] hold melds in groups of three, slots from
     * meldCount up to 12 are the concealed hand, and slot 13 holds the drawn or claimed tile.
     */
    public int[][] handTiles = new int[14][2];
    /**
     * discardPile[0][seat] is that seat's discard count and rows 1 to the count hold its tiles. A
     * claim takes the top one by decrementing the count.
     */
    public int[][] discardPile = new int[40][2];
    /**
     * Number of handTiles slots per seat taken by melds, always a multiple of three; a kong also
     * uses only three slots, with a marker code standing for the fourth tile.
     */
    public int[] meldCount = new int[2];
    /**
     * Player's cursor slot, from meldCount[0] to 13; 13 points at the drawn tile.
     */
    public int selectedIndex = 13;
    /**
     * Seat waiting to carry out a queued claim, or -1 when none; updateAutoAction acts on it after
     * six frames.
     */
    public int pendingSeat = -1;
    /**
     * Index into chowOptions of the first of the two hand tiles the player chooses to chow with,
     * or -1 when no choice is open.
     */
    public int chowChoice = -1;
    /**
     * Claim menu entry: 1 pass, 2 chow, 3 pong, 4 kong, 5 win, as handlePlayKey carries them out
     * on confirm.
     */
    public int selectedAction = 1;
    /**
     * Set when takeFromWall runs out or a tile painter meets an invalid code; drawPlayScreen then
     * ends the round as a draw.
     */
    public boolean drawExhausted;
    public boolean canChow;
    public boolean canKong;
    public boolean canPong;
    public boolean canHu;
    /**
     * Winning arrangement built by fillWinningHand and canFormMelds: slots 0 to 11 hold four sets
     * of three and slots 12 and 13 the pair. FanCalculator, findPungs and findChows read it.
     */
    public int[] winLayout = new int[14];
    /**
     * Claim queued for pendingSeat: 1 pong, 2 exposed kong, 3 concealed kong, 4 chow, 0 none.
     */
    public int pendingAction = 0;
    /**
     * Seat that won the round, or -1 while none has, or when the wall ran out.
     */
    public int winnerSeat;
    /**
     * Points won or lost this round, held as a positive amount; settleRound negates it only while
     * subtracting a loss from gold.
     */
    public int scoreDelta;
    /**
     * Copy of scoreDelta that the bet and result screens draw as digits.
     */
    public int displayScore;
    /**
     * True for a win on the seat's own draw; declareHu clears it for a win on a discard.
     */
    public boolean selfDrawn;
    /**
     * Together with sharedTimer, lets aiTurn hold back a computer draw now and then.
     */
    public int lastPongSeat = 1;
    public int sharedTimer = 20;
    /**
     * chowOptions[0] is the number of entries that follow; entries 1 onward are ascending tile
     * codes, and each adjacent pair (k, k+1) is one way to chow the discard.
     */
    public int[] chowOptions = new int[5];
    /**
     * Badge drawn by drawActionBadge: 1 chow, 2 pong, 3 kong, 4 discard win, 5 self-drawn win, 0
     * none.
     */
    public int actionIconId;
    /**
     * Dealer seat, which moves first in each deal; advanceRoundIndex rotates it and advances
     * roundIndex, which wraps from 4 back to 0.
     */
    public int seatTurn = 0;
    public int roundIndex = 0;
    /**
     * Cleared one by one by special-hand checks and all set again by startRound.
     */
    public boolean[] specialFlags = new boolean[82];
    /**
     * Advances once per step and once more per drawEndScreen frame; compared with lastTouchTime
     * for the claim flash and with the end-screen limit.
     */
    private int frameTimer = 20;
    /**
     * frameTimer value when the player last confirmed a claim other than pass; drawTouchFlash
     * shows the claim animation for 10 ticks after it.
     */
    private long lastTouchTime = 0L;
    /**
     * Column of actionIconSprite used by drawTouchFlash: 0 chow, 1 pong, 2 kong, 4 win.
     */
    public byte animFrame = 0;
    /**
     * Frames left to show a win badge before moving on; dealTiles resets it to 3 and a computer
     * win on the player's discard sets 15.
     */
    private byte winBadgeFrames = 3;
    /**
     * True when the computer won on the player's discard; drawPlayScreen then shows badge 4 before
     * the result screen.
     */
    private boolean pendingWin = false;
    /**
     * Lines of the fan breakdown built by calculateFan; the summary line is always appended last.
     */
    public Vector scoreLines = new Vector();
    /**
     * Points per fan: 30, raised to 50 once the player accepts the first milestone dialog in state
     * 52.
     */
    public int basePoints = 30;
    /**
     * Page of three scoreLines shown by drawResultPanel, from 0 to maxScrollRow.
     */
    public byte scrollRow = 0;
    public byte maxScrollRow = 0;
    /**
     * Pause menu row, 0 to 2, wrapping both ways.
     */
    public byte pauseCursor = 0;
    /**
     * Set by isAllPairs and isThirteenOrphans among others; calculateFan scores each of these
     * special shapes alone, skipping the regular tests.
     */
    public boolean allPairs;
    public boolean thirteenOrphans;
    public boolean noConnectHand;
    /**
     * Sprites are assigned in onEnter from controller.nextSprite and used by the painters below.
     */
    private Sprite tileSprite = null;
    private Sprite tileImage = null;
    private Sprite groundSprite = null;
    private Sprite numberSprite = null;
    private Sprite highlightSprite = null;
    private Sprite sideTileSprite = null;
    private Sprite actionIconSprite = null;
    private Sprite callIconSprite = null;
    private Sprite scoreDigitSprite = null;
    private Sprite menuButtonSprite = null;
    private Sprite cursorSprite = null;
    private Sprite winBannerSprite = null;
    private Sprite arrowSprite = null;
    private Sprite menuBackgroundSprite = null;
    private Image backgroundImage = null;
    /**
     * Created in onEnter with this canvas; it runs the individual fan tests that calculateFan
     * sums.
     */
    public FanCalculator fanChecker = null;
    /**
     * Text scrolled along the bottom of the play screen; prepareRound replaces it with an empty
     * buffer each deal.
     */
    public StringBuffer messageBuffer;
    public StringBuffer marqueeText;
    /**
     * Upper bound for the SaveData.soundOn count in refreshBoss, read from field 2 of the "mid"
     * property; 50 by default.
     */
    private byte maxSessionCount = 50;
    private byte baseLevel = 1;
    private byte levelSetting = 1;
    /**
     * Eight characters from the "Bid" property with its two halves swapped, or a fixed default
     * when the property is missing or unreadable.
     */
    public static String channelId = "";
    /**
     * Reset to baseLevel and decremented each time a marquee scrolls fully off screen.
     */
    private byte scrollPhase = 0;
    /**
     * X position of the scrolling text; restarts at 176 after the text has moved past its own
     * width.
     */
    private int marqueeX = 176;
    private int timeoutCount = 0;
    /**
     * Set when the timeout screen starts a new round on its own after its time runs out.
     */
    private boolean timeoutFlag = false;
    /**
     * Difficulty value charged 1000 points; it is tested before the level pairs, so level 8 costs
     * 1000 rather than 600.
     */
    public static int bossLevel = 8;
    /**
     * Status of the startPreload worker: -1 waiting, 1 done, -2 failed; polled by step state 34.
     */
    public static byte loadStatus = -1;
    /**
     * Parallel arrays from loadPackageHeader, one entry per packed image: name, byte size, offset,
     * and the number of the package file that holds it.
     */
    private static String[] resourceNames;
    private static int[] resourceSizes;
    private static int[] resourceOffsets;
    private static byte[] resourceFileIndex;
    private static int resourceCount;
    /**
     * Both values are applied to every packed image in loadXorImage, so they must match the
     * package files.
     */
    public static byte xorKey = 85;
    public static int xorLength = 16;
    /**
     * Must be set before loadPackageHeader or loadXorImage runs, as both open resources through
     * its class.
     */
    public static MainMIDlet midletInstance;
    /**
     * True when the last round ended without a player win; it selects the loss panel and blocks
     * both the milestone dialogs and quitting on the result screen.
     */
    public static boolean endOfRound = false;
    /**
     * When true, the next deal uses a preset hand even after three deals; dealTiles clears it.
     */
    public static boolean reloadHand = false;
    public boolean needBackgroundReload = true;
    public static String resultText = "";
    /**
     * toastFrame animates the exchange hint border; toastTick times every notice and is shared, so
     * two notices shown at once count down twice as fast.
     */
    public static int toastFrame = 0;
    public static int toastTick = 0;
    /**
     * Points charged to view the next picture, derived from SaveData.difficulty by onKey state 33
     * and drawBetBackground.
     */
    public static int spendPoints = 0;
    /**
     * Bet screen row: 0 whole score, 1 half, 2 leave.
     */
    public static byte betChoice = 0;
    /**
     * betRolling is true while drawBetScreen plays the roll; betBig is the side picked; betWon is
     * decided before the roll starts.
     */
    public static boolean betRolling = false;
    public static boolean betBig = true;
    public static boolean betWon = false;
    public static int betAmount = 0;
    /**
     * Frames since the roll started; the result is applied at exactly 30 and the roll ends after
     * 50.
     */
    public static int rollTick = 0;
    public static int diceResult = 0;
    /**
     * Set when gold cannot cover spendPoints; the spend screen then shows a shortage message and
     * ignores the confirm keys.
     */
    public static boolean notEnoughScore = false;
    /**
     * One preset row per selectable hand, filled by loadDealHands and drawn by drawTypeSelect.
     */
    private byte[][] dealHands = null;
    private static byte handCount = 3;
    /**
     * candidateTile and meldKind describe the tile tested by canWinWithTile and how often it
     * appears in winLayout; heldTile and heldKind do the same for canWinHand.
     */
    public int candidateTile;
    public int meldKind = -1;
    public int heldTile;
    public int heldKind = -1;
    /**
     * Portrait images; drawTable loads two and drawSecondScene replaces them with eight, so
     * characterIndex must stay below the array's length.
     */
    public Image[] characterImages = null;
    public byte characterIndex = 1;
    /**
     * Lines for the state 19 menu, drawn by drawSmsMenu.
     */
    public static String[] smsTexts = new String[]{"\u4eab\u53d7\u4e0e\u6f02\u4eaeMM\u6253\u9ebb", "\u5c06\u628a\u5979\u4eec\u8d62\u5230\"\u7cbe\u5149\"", "\u7684\u4e50\u8da3!\u6c38\u4e45\u8d2d\u4e70\u53ea", "\u97006\u5143(\u9700\u8fde\u7eed\u53d1\u9001", "\u4e09\u6761\u77ed\u4fe1\u6bcf\u67612\u5143),", "\u6e38\u620f\u4e2d\u4e0d\u518d\u6536\u53d6\u4efb", "\u4f55\u8d39\u7528.\u5f53\u524d\u53d1\u9001\u7b2c", "\u6761\u77ed\u4fe1,\u6536\u53d6\u4fe1", "\u606f\u8d392\u5143/\u6761."};
    public static boolean helpVisible = false;
    /**
     * Count stored in SaveData.language; at three or more the state 19 menu starts a round
     * directly instead of starting the worker.
     */
    public static int smsCount = 0;
    /**
     * Shows the type-select shortage notice for about 21 frames, timed by shortageTimer.
     */
    public static boolean shortageShown = false;
    public static int shortageTimer = 0;
    /**
     * One byte per handTiles slot; 1 marks a tile picked for exchange, which drawHandTiles draws
     * face down and raised.
     */
    public byte[] selectedMask = null;
    private byte menuRow = 0;
    /**
     * Number of marked tiles, kept from 0 to 5 by the down-key handler.
     */
    public int selectedTileCount = 0;
    /**
     * exchangeMode lets the down key mark tiles; exchangePrompt shows the exchange hint and waits
     * for a choice; pickMode lets the arrows choose a replacement code for the selected tile.
     */
    public static boolean exchangeMode = false;
    public static boolean exchangePrompt = false;
    public static boolean pickMode = false;
    /**
     * Suit range used in pick mode: 0 codes below 10, 1 codes 10 to 19, 2 codes 20 to 29, 3 codes
     * 30 and up.
     */
    public static int suitFilter = 0;
    /**
     * One label per suitFilter value, drawn in that order by drawHandTiles.
     */
    public static String[] suitNames = new String[]{"\u7b52", "\u6761", "\u4e07", "\u5b57"};
    /**
     * True when a double item is active for this round; calculateFan and settleRound then double
     * the score, and startRound clears it.
     */
    public static boolean denyNoDoubleWarning = false;
    /**
     * Tile in the selected slot when pick mode began; restored on cancel or when no pick item is
     * left. -1 means none.
     */
    public static int savedTile = -1;
    /**
     * Each warning flag shows its notice until toastTick passes 30, about 31 frames.
     */
    public static boolean noSkillWarning = false;
    public static boolean noTrickWarning = false;
    public static boolean noDoubleWarning = false;
    public static int blinkTick = 0;
    private byte loadDotsPhase = 0;
    private int timeoutTick = 0;
    /**
     * Item menu cursor and entry count: 4 entries (return, exchange, pick, double) after
     * startRound, 2 (return, pick) after any confirm press in play.
     */
    public int itemMenuCursor = 0;
    public int itemMenuCount = 4;
    /**
     * True until the dialog paragraph has been drawn once; passed to TextUtil.drawParagraph.
     */
    public boolean dialogFirst = true;
    /**
     * Each gold milestone dialog on the result screen fires once; they are tested in ascending
     * order.
     */
    public boolean reached2000 = false;
    public boolean reached5000 = false;
    public boolean reached10000 = false;
    public boolean reached20000 = false;
    /**
     * Opponent names indexed like endingImages; filled by drawSecondScene.
     */
    public String[] playerNames = null;
    /**
     * Story pages indexed by pageIndex; entries 2, 5 and 8 are empty until drawSecondScene builds
     * them from playerNames.
     */
    public String[] roundPrompts = new String[]{"\u60a8\u5df2\u7ecf\u83b7\u5f97\u4e86\u4e16\u754c\u5927\u8d5b\u8d44\u683c,\u662f\u5426\u7acb\u5373\u8fdb\u5165? ", "\u4e16\u754c\u96c0\u738b\u5927\u8d5b,\u6765\u81ea\u4e16\u754c\u5404\u5730\u7684\u9ebb\u5c06\u9ad8\u624b\u9f50\u805a\u4e00\u5802! ", "", "\u672c\u8f6e\u5c06\u79ef\u5206\u63d0\u9ad8\u5230\u4e94\u5343\u5206,\u624d\u80fd\u8fdb\u5165\u4e0b\u4e00\u8f6e. ", "\u606d\u559c\u60a8\u83b7\u5f97\u7b2c\u4e00\u8f6e\u6bd4\u8d5b\u80dc\u5229,\u9a6c\u4e0a\u8fdb\u884c\u534a\u51b3\u8d5b. ", "", "\u672c\u8f6e\u5c06\u79ef\u5206\u63d0\u9ad8\u5230\u4e00\u4e07\u5206,\u624d\u80fd\u8fdb\u5165\u4e0b\u4e00\u8f6e.", "\u606d\u559c\u60a8\u83b7\u5f97\u534a\u51b3\u8d5b\u7684\u80dc\u5229,\u9a6c\u4e0a\u8fdb\u884c\u51b3\u8d5b\u3002. ", "", "\u672c\u8f6e\u5c06\u79ef\u5206\u63d0\u9ad8\u5230\u4e8c\u4e07\u5206,\u624d\u80fd\u8d62\u5f97\u6700\u7ec8\u7684\u80dc\u5229.", "\u65b0\u7684\u96c0\u738b\u8bde\u751f\u4e86\uff0c\u5c31\u662f\u6211\u4eec\u7684\u4e2d\u56fd\u4ee3\u8868\u963f\u5a01\uff01", "\u963f\u5a01\u62ff\u7740\u8d62\u5f97\u7684\u4e00\u767e\u4e07\u73b0\u91d1,\u7ee7\u7eed\u4ed6\u7684\u6d41\u6d6a\u4e4b\u65c5.", ""};
    public Image[] endingImages = null;
    /**
     * From GfxUtil.randomPermutation(4); each entry plus one picks which of slots 1 to 4 receives
     * a picture, portrait and name.
     */
    public int[] shuffledOrder;
    /**
     * Cycles from 0 to 20 in the scene painters.
     */
    public int animTick;
    public Image winBackground;
    /**
     * Characters of the current page shown so far; grows by one per frame until the page is
     * complete.
     */
    public int typewriterPos = 0;
    /**
     * Lines shown by drawTaunt, chosen by tauntIndex.
     */
    public String[] taunts = new String[]{"\u5514\u2026\u2026", "\u54e6\uff1f", "\u5413\u4e86\u4e00\u8df3\u5462\u2026\u2026", "\u54ce\u5440\uff01", "\u63a5\u4e0b\u6765\u770b\u6211\u7684\uff01", "\u6253\u4ec0\u4e48\u597d\u5462\uff1f", "\u597d\u50cf\u4e0d\u5927\u5999\u554a\u2026", "\u8fd9\u4f1a\u662f\u4e2a\u673a\u4f1a\uff1f", "\u4f1a\u53d8\u4ec0\u4e48\u6837\u5462\uff1f", "\u8ba9\u6211\u60f3\u60f3\u2026\u2026 ", "\u60f3\u5230\u597d\u4e3b\u610f\u4e86\uff1f", "\u597d\u5389\u5bb3\uff01 ", "\u8ba9\u6211\u8d62\u4e00\u5c40\u561b\uff01", "\u6211\u8bf4\u6211\u4e0d\u4f1a\u6253\u2026", "\u80fd\u8ba9\u8ba9\u6211\u5417\uff1f", "\u8f6e\u5230\u6211\u53cd\u51fb\u5566\uff01", "\u8fd9\u4e48\u8ba4\u771f\u5e72\u5417\uff01", "\u8ba9\u6211\u4e00\u4e0b\u561b\uff01", "\u771f\u6709\u4e24\u4e0b\u5b50\u3002", "\u5728\u6253\u9b3c\u4e3b\u610f\u4e86\uff1f", "\u6211\u53ef\u4e0d\u4f1a\u8f93\u4f60\uff01"};
    public int tauntIndex = 10;
    /**
     * Random value redrawn after each player discard: below 3 shows a taunt this turn, below 2
     * also picks a new line.
     */
    public int randomRoll = 0;
    /**
     * Story page, starting at 1; states 53 to 56 step through it.
     */
    public int pageIndex = 1;
    /**
     * Static x of the result-screen marquee, moving 3 pixels left per frame.
     */
    public static int scrollX = 240;
    /**
     * Stripe animation phase 0 to 10 for drawRoundBackground.
     */
    public int flashPhase;
    /**
     * Pixels the result panel has slid up, at most 320; reset when the result screen is left.
     */
    public int panelHeight;
    public Image[] panelImages = null;

    /**
     * Reads application properties, then queues the resource paths for the sprites. Exceptions
     * from each property read are caught on their own, so one bad value does not stop the others.
     */
    public MahjongCanvas(GameController controller) {
        this.controller = controller;
        this.marqueeText = new StringBuffer();
        try {
            GameController.midlet.getAppProperty("Aid");
        }
        catch (Exception e) {
        }
        try {
            // Swaps the two four-character halves, so "ABCDEFGH" becomes "EFGHABCD"; a value
            // shorter than eight characters throws and falls to the catch default, and a missing
            // one gets the other default.
            channelId = GameController.midlet.getAppProperty("Bid");
            if (channelId != null) {
                channelId = new StringBuffer().append(channelId.substring(4, 8)).append(channelId.substring(0, 4)).toString();
            } else {
                channelId = "10001000";
            }
        }
        catch (Exception e) {
            channelId = "12345678";
        }
        try {
            // Splits on "|" and handles one field per pass by position: field 2 sets
            // maxSessionCount, 5 baseLevel and 6 levelSetting. The loop stops when no further "|"
            // follows, or when one begins the rest, so a last field is read only if a "|" ends it.
            // For "x|y|40|1|2|3|4|" maxSessionCount is 40, baseLevel 3 and levelSetting 4. A field
            // that does not parse throws into the catch, keeping the values already set.
            String property;
            if ((property = GameController.midlet.getAppProperty("mid")) != null) {
                int separator = property.indexOf("|");
                int fieldIndex = 0;
                while (separator > 0) {
                    if (fieldIndex == 0) {
                        property.substring(0, separator);
                    }
                    if (fieldIndex == 1) {
                        property.substring(0, separator);
                    }
                    if (fieldIndex == 2) {
                        this.maxSessionCount = Byte.parseByte(property.substring(0, separator));
                    }
                    if (fieldIndex == 3) {
                        Byte.parseByte(property.substring(0, separator));
                    }
                    if (fieldIndex == 4) {
                        Integer.parseInt(property.substring(0, separator));
                    }
                    if (fieldIndex == 5) {
                        this.baseLevel = Byte.parseByte(property.substring(0, separator));
                    }
                    if (fieldIndex == 6) {
                        this.levelSetting = Byte.parseByte(property.substring(0, separator));
                    }
                    if (fieldIndex == 7) {
                        Byte.parseByte(property.substring(0, separator));
                    }
                    property = property.substring(separator + 1);
                    separator = property.indexOf("|");
                    ++fieldIndex;
                }
            }
        }
        catch (Exception e) {
        }
        // scrollPhase starts at baseLevel; startRound and step state 9 reset it the same way.
        this.scrollPhase = this.baseLevel;
        // Seventeen paths, matching the seventeen nextSprite calls in onEnter.
        this.resourcePaths = new Vector();
        this.resourcePaths.addElement("/res/paidi2.png");
        this.resourcePaths.addElement("/res/userPai.png");
        this.resourcePaths.addElement("/res/winds.png");
        this.resourcePaths.addElement("/res/table.png");
        this.resourcePaths.addElement("/res/dapai.png");
        this.resourcePaths.addElement("/res/rim.png");
        this.resourcePaths.addElement("/res/paidi.png");
        this.resourcePaths.addElement("/res/speakword.png");
        this.resourcePaths.addElement("/res/cpgh.png");
        this.resourcePaths.addElement("/res/sfBG.png");
        this.resourcePaths.addElement("/res/Num.png");
        this.resourcePaths.addElement("/res/RankRecommendMenu.png");
        this.resourcePaths.addElement("/res/point.png");
        this.resourcePaths.addElement("/res/over.png");
        this.resourcePaths.addElement("/res/jiantou.png");
        this.resourcePaths.addElement("/res/hidegirl.png");
        this.resourcePaths.addElement("/res/sfShow.png");
    }

    /**
     * Loads saved settings first, because the month check below reads them, then fills the sprite
     * fields in call order and builds the FanCalculator that scores wins. Each field takes the
     * result of its own call, so inserting or removing a call changes which sprite every later
     * field receives.
     */
    @Override
    public final void onEnter() {
        SaveData.initStore();
        SaveData.loadSettings();
        SaveData.closeStore();
        this.tileSprite = this.controller.nextSprite();
        this.tileImage = this.controller.nextSprite();
        this.controller.nextSprite();
        this.groundSprite = this.controller.nextSprite();
        this.numberSprite = this.controller.nextSprite();
        this.highlightSprite = this.controller.nextSprite();
        this.sideTileSprite = this.controller.nextSprite();
        this.actionIconSprite = this.controller.nextSprite();
        this.callIconSprite = this.controller.nextSprite();
        this.controller.nextSprite();
        this.scoreDigitSprite = this.controller.nextSprite();
        this.menuButtonSprite = this.controller.nextSprite();
        this.cursorSprite = this.controller.nextSprite();
        this.winBannerSprite = this.controller.nextSprite();
        this.arrowSprite = this.controller.nextSprite();
        this.menuBackgroundSprite = this.controller.nextSprite();
        this.controller.nextSprite();
        this.fanChecker = new FanCalculator(this);
        // Resets SaveData.soundOn when the stored month differs from the current one and
        // SaveData.vibrate is 0; vibrate becomes 1, so this runs once until refreshBoss brings
        // vibrate back to 0.
        if (SaveData.lastLevel != this.calendar.get(2) && SaveData.vibrate < this.maxSessionCount && SaveData.vibrate == 0) {
            SaveData.soundOn = 0;
            ++SaveData.vibrate;
            SaveData.initStore();
            SaveData.saveSettings();
            SaveData.closeStore();
        }
    }

    /**
     * Releases controller resources on leaving the canvas; skipped when no controller was set.
     */
    public final void onExit() {
        if (this.controller != null) {
            this.controller.release();
        }
    }

    /**
     * Routes each key by screenState: state 3 goes to handlePlayKey and the others are menus,
     * result and story pages. Keys -5 and -6 confirm in most states and -7 skips or backs out.
     */
    @Override
    public final void onKey(int keyCode) {
        switch (this.screenState) {
            case 3: {
                this.handlePlayKey(keyCode);
                break;
            }
            case 8: {
                // Row 0 resumes play, row 1 returns to the logo page through the loading page and
                // marks the background for reload, row 2 opens the item menu with its cursor at 0.
                if (keyCode == -6 || keyCode == -5) {
                    if (this.pauseCursor == 0) {
                        this.screenState = 3;
                    } else if (this.pauseCursor == 1) {
                        this.controller.logoPage.reset();
                        this.controller.loadingPage.load(this, this.controller.logoPage);
                        this.needBackgroundReload = true;
                    } else if (this.pauseCursor == 2) {
                        this.screenState = 57;
                        this.pauseCursor = 0;
                    }
                    break;
                }
                // -1 and -2 move the cursor back and forward, wrapping over rows 0 to 2.
                if (keyCode == -1) {
                    if (this.pauseCursor > 0) {
                        this.pauseCursor = (byte)(this.pauseCursor - 1);
                    } else {
                        this.pauseCursor = 2;
                    }
                    break;
                }
                if (keyCode != -2) break;
                if (this.pauseCursor < 2) {
                    this.pauseCursor = (byte)(this.pauseCursor + 1);
                    break;
                }
                this.pauseCursor = 0;
                break;
            }
            case 9: {
                // Only -7 acts here: it leaves the picture screen and starts the next round; the
                // confirm keys change nothing.
                if (keyCode == -6 || keyCode == -5) {
                    if (!this.timeoutFlag) break;
                } else if (keyCode == -7) {
                    endOfRound = false;
                    this.advanceRoundIndex();
                    this.startRound();
                    break;
                }
                break;
            }
            case 11: {
                // The timeout screen accepts -6 only after timeoutTick passes 10, which takes four
                // frames at 3 per frame.
                if (keyCode == -6 && this.timeoutTick > 10) {
                    this.advanceRoundIndex();
                    this.startRound();
                    endOfRound = false;
                    this.timeoutFlag = false;
                    this.timeoutTick = 0;
                    ++this.timeoutCount;
                }
                break;
            }
            case 17: {
                // Scrolling and leaving the result screen work only after a win has been shown
                // (playStage 30) or the wall ran out (100).
                if (this.playStage != 30 && this.playStage != 100) break;
                if (keyCode == -1) {
                    if (this.scrollRow > 0) {
                        this.scrollRow = (byte)(this.scrollRow - 1);
                    }
                    break;
                }
                if (keyCode == -2) {
                    if (this.scrollRow < this.maxScrollRow) {
                        this.scrollRow = (byte)(this.scrollRow + 1);
                    }
                    break;
                }
                if (keyCode == -7) {
                    // Only the first unreached milestone that gold exceeds opens its dialog, one
                    // per press; with 6000 gold and none reached, the 2000 dialog comes first and
                    // the 5000 one after the next round. After a loss (endOfRound) none open and
                    // the next round starts.
                    if (!endOfRound && SaveData.gold > 1999 && !this.reached2000) {
                        this.dialogFirst = true;
                        this.reached2000 = true;
                        this.screenState = 52;
                    } else if (!endOfRound && SaveData.gold > 4999 && !this.reached5000) {
                        this.screenState = 54;
                        this.reached5000 = true;
                        this.dialogFirst = true;
                    } else if (!endOfRound && SaveData.gold > 9999 && !this.reached10000) {
                        this.screenState = 55;
                        this.reached10000 = true;
                        this.dialogFirst = true;
                    } else if (!endOfRound && SaveData.gold > 19999 && !this.reached20000) {
                        this.screenState = 56;
                        this.reached20000 = true;
                        this.dialogFirst = true;
                    } else {
                        this.advanceRoundIndex();
                        this.startRound();
                    }
                    // Clearing panelHeight lets the next result panel slide in from the bottom
                    // again.
                    endOfRound = false;
                    this.panelHeight = 0;
                    break;
                }
                // Quitting to the logo is offered only after a win, when endOfRound is false.
                if (keyCode != -6 || endOfRound) break;
                this.controller.logoPage.reset();
                this.controller.loadingPage.load(this, this.controller.logoPage);
                this.needBackgroundReload = true;
                break;
            }
            // -1 or -2 toggles helpVisible. Confirm reads the stored count: with three or more the
            // round starts at once, otherwise state 34 waits for startPreload.
            case 19: {
                if (keyCode == -2 || keyCode == -1) {
                    helpVisible = !helpVisible;
                }
                if (keyCode == -6 || keyCode == -5) {
                    this.screenState = 34;
                    SaveData.initStore();
                    SaveData.loadSettings();
                    smsCount = SaveData.language;
                    if (smsCount >= 3) {
                        this.startRound();
                    } else {
                        this.startPreload("0001", 2);
                    }
                    SaveData.closeStore();
                }
                if (keyCode == -7) {
                    this.controller.logoPage.reset();
                    this.controller.loadingPage.load(this, this.controller.logoPage);
                    break;
                }
                break;
            }
            case 33: {
                // Charges spendPoints by difficulty before showing the next picture. Gold must
                // stay above zero afterwards, so 100 gold cannot pay 100. On success refreshBoss
                // loads the picture and state 9 shows it; on failure the shortage message stays up
                // and later confirms are ignored.
                if (keyCode == -6 || keyCode == -5) {
                    if (notEnoughScore) break;
                    SaveData.initStore();
                    SaveData.loadSettings();
                    // bossLevel is tested first, so level 8 costs 1000 here.
                    if (SaveData.difficulty == bossLevel) {
                        spendPoints = 1000;
                    } else if (SaveData.difficulty == 1 || SaveData.difficulty == 2) {
                        spendPoints = 100;
                    } else if (SaveData.difficulty == 3 || SaveData.difficulty == 4) {
                        spendPoints = 200;
                    } else if (SaveData.difficulty == 5 || SaveData.difficulty == 6) {
                        spendPoints = 400;
                    } else if (SaveData.difficulty == 7 || SaveData.difficulty == 8) {
                        spendPoints = 600;
                    } else if (SaveData.difficulty == 9 || SaveData.difficulty == 10) {
                        spendPoints = 800;
                    }
                    if (SaveData.gold - spendPoints > 0) {
                        notEnoughScore = false;
                        SaveData.gold -= spendPoints;
                        SaveData.saveSettings();
                        SaveData.closeStore();
                        this.refreshBoss();
                        this.screenState = 9;
                    } else {
                        notEnoughScore = true;
                    }
                    SaveData.closeStore();
                    break;
                }
                // -7 skips the picture, clears the shortage flag and starts the next round.
                if (keyCode != -7) break;
                notEnoughScore = false;
                this.advanceRoundIndex();
                this.startRound();
                endOfRound = false;
                break;
            }
            case 39: {
                if (keyCode == -6 || keyCode == -5) {
                    SaveData.initStore();
                    SaveData.loadSettings();
                    // Uses one of SaveData.doubleItems. Without any, a warning shows and the screen
                    // stays.
                    if (SaveData.doubleItems - 1 >= 0) {
                        --SaveData.doubleItems;
                        denyNoDoubleWarning = true;
                        this.screenState = 40;
                        SaveData.saveSettings();
                    } else {
                        denyNoDoubleWarning = false;
                        noDoubleWarning = true;
                    }
                    SaveData.closeStore();
                    break;
                }
                // -7 skips the double item and goes straight to the type-select screen.
                if (keyCode != -7) break;
                this.screenState = 40;
                denyNoDoubleWarning = false;
                break;
            }
            case 40: {
                // -2 and -1 move over the three preset rows; the byte wraps from -1 to 2 and from
                // 3 to 0.
                if (keyCode == -2) {
                    ++this.menuRow;
                    this.menuRow = this.menuRow > 2 ? 0 : this.menuRow;
                    break;
                }
                if (keyCode == -1) {
                    --this.menuRow;
                    this.menuRow = this.menuRow < 0 ? 2 : this.menuRow;
                    break;
                }
                if (keyCode == -6 || keyCode == -5) {
                    SaveData.initStore();
                    SaveData.loadSettings();
                    // Uses one of SaveData.handTypeItems. Without any, shortageShown shows the
                    // notice on the type-select screen.
                    if (SaveData.handTypeItems - 1 >= 0) {
                        --SaveData.handTypeItems;
                        SaveData.saveSettings();
                        SaveData.closeStore();
                        this.startRound();
                        this.menuRow = 0;
                        break;
                    }
                    SaveData.closeStore();
                    shortageShown = true;
                    break;
                }
                // -7 starts the round without spending a hand-type item.
                if (keyCode != -7) break;
                this.menuRow = 0;
                this.startRound();
                break;
            }
            // -1 and -2 cycle betChoice over 0 to 2 and update betAmount for 0 (whole scoreDelta)
            // or 1 (half, rounded down); choice 2 keeps the old amount until drawBetScreen sets it
            // to 0.
            case 51: {
                if (keyCode == -1) {
                    --betChoice;
                    betChoice = betChoice < 0 ? 2 : betChoice;
                    if (betChoice == 0) {
                        betAmount = this.scoreDelta;
                    } else if (betChoice == 1) {
                        betAmount = this.scoreDelta >> 1;
                    }
                }
                if (keyCode == -2) {
                    ++betChoice;
                    betChoice = betChoice > 2 ? 0 : betChoice;
                    if (betChoice == 0) {
                        betAmount = this.scoreDelta;
                    } else if (betChoice == 1) {
                        betAmount = this.scoreDelta >> 1;
                    }
                    break;
                }
                if (keyCode == -7) {
                    this.screenState = 33;
                    break;
                }
                // -3 bets on big, -4 on small; the choice only changes which dice range is shown.
                if (keyCode == -3) {
                    betBig = true;
                    break;
                }
                if (keyCode == -4) {
                    betBig = false;
                    break;
                }
                // A confirm during a roll is ignored; on choice 2 it returns to the spend screen.
                if (keyCode != -6 && keyCode != -5) break;
                if (betRolling) break;
                betWon = false;
                if (betChoice == 0) {
                    betAmount = this.scoreDelta;
                } else if (betChoice == 1) {
                    betAmount = this.scoreDelta >> 1;
                } else {
                    this.screenState = 33;
                    break;
                }
                // The outcome is decided here, before the roll animation: a bet up to 100 wins on
                // a roll of 52 or less, under 200 on 30 or less, larger bets on 5 or less. A bet
                // of 150 needs a roll of at most 30; drawBetScreen applies the result when
                // rollTick reaches 30.
                int roll = this.controller.randomInt(0, 100);
                if (betAmount <= 100) {
                    if (roll <= 52) {
                        betWon = true;
                    }
                } else if (betAmount < 200) {
                    if (roll <= 30) {
                        betWon = true;
                    }
                } else if (roll <= 5) {
                    betWon = true;
                }
                betRolling = true;
                break;
            }
            // Accepting with -6 enters the story at state 53 and raises basePoints to 50 for later
            // rounds; -7 or -5 declines and starts the next round.
            case 52: {
                if (keyCode == -6) {
                    this.screenState = 53;
                    this.basePoints = 50;
                    break;
                }
                if (keyCode != -7 && keyCode != -5) break;
                this.advanceRoundIndex();
                this.startRound();
                break;
            }
            // Each confirm shows the next story page; on a page divisible by 3 the next round
            // starts instead. pageIndex starts at 1, so state 53 shows pages 1 to 3, state 54
            // pages 4 to 6 and state 55 pages 7 to 9, each leaving pageIndex one past its last
            // page and setting the portrait.
            case 53: {
                if (keyCode == -7 || keyCode == -5 || keyCode == -6) {
                    if (this.pageIndex % 3 == 0) {
                        this.advanceRoundIndex();
                        this.startRound();
                        this.typewriterPos = 0;
                        ++this.pageIndex;
                        this.characterIndex = 2;
                        break;
                    }
                    ++this.pageIndex;
                    this.typewriterPos = 0;
                }
                break;
            }
            case 54: {
                if (keyCode == -7 || keyCode == -5 || keyCode == -6) {
                    if (this.pageIndex % 3 == 0) {
                        this.advanceRoundIndex();
                        this.startRound();
                        this.typewriterPos = 0;
                        ++this.pageIndex;
                        this.characterIndex = 1;
                        break;
                    }
                    ++this.pageIndex;
                    this.typewriterPos = 0;
                }
                break;
            }
            case 55: {
                if (keyCode == -7 || keyCode == -5 || keyCode == -6) {
                    if (this.pageIndex % 3 == 0) {
                        this.advanceRoundIndex();
                        this.startRound();
                        this.typewriterPos = 0;
                        ++this.pageIndex;
                        this.characterIndex = 7;
                        break;
                    }
                    ++this.pageIndex;
                    this.typewriterPos = 0;
                }
                break;
            }
            // The final chapter shows pages 10 and 11, then returns to the logo page.
            case 56: {
                if (keyCode == -7 || keyCode == -5 || keyCode == -6) {
                    if (this.pageIndex == 11) {
                        this.controller.logoPage.reset();
                        this.controller.loadingPage.load(this, this.controller.logoPage);
                        this.needBackgroundReload = true;
                        break;
                    }
                    ++this.pageIndex;
                    this.typewriterPos = 0;
                }
                break;
            }
            // Item menu. The four-entry form maps rows 0 to 3 to return, exchange, pick and
            // double; the two-entry form maps rows 0 and 1 to return and pick.
            case 57: {
                if (keyCode == -6 || keyCode == -5) {
                    if (this.itemMenuCursor == 0) {
                        this.screenState = 3;
                    } else if (this.itemMenuCursor == 1) {
                        // Without marked tiles this only turns on exchangeMode and returns to play
                        // so tiles can be marked; with tiles already marked it spends one exchange
                        // item and swaps them as handlePlayKey does.
                        if (this.itemMenuCount == 4) {
                            exchangeMode = true;
                            this.screenState = 3;
                            if (this.selectedTileCount < 1) break;
                            SaveData.initStore();
                            SaveData.loadSettings();
                            if (SaveData.exchangeItems - 1 >= 0) {
                                --SaveData.exchangeItems;
                                SaveData.saveSettings();
                                for (int i = 0; i < this.selectedMask.length; ++i) {
                                    if (this.selectedMask[i] != 1) continue;
                                    // Each marked tile trades places with a random wall tile, so
                                    // deck[0] is unchanged; the hand is then re-sorted and kong
                                    // and win options recomputed.
                                    int deckIndex = this.controller.randomInt(1, this.deck[0]);
                                    short swapped = this.deck[deckIndex];
                                    this.deck[deckIndex] = (short)this.handTiles[i][0];
                                    this.handTiles[i][0] = swapped;
                                }
                                for (int i = 0; i < this.selectedMask.length; ++i) {
                                    this.selectedMask[i] = 0;
                                }
                                this.selectedTileCount = 0;
                                this.sortHandRange(0, this.meldCount[0], 13);
                                this.selectedIndex = 13;
                                this.canKong = this.hasKongInHand();
                                this.canHu = this.canWinHand();
                            } else {
                                noTrickWarning = true;
                            }
                            SaveData.closeStore();
                            for (int i = 0; i < this.selectedMask.length; ++i) {
                                this.selectedMask[i] = 0;
                            }
                            this.selectedTileCount = 0;
                            exchangeMode = false;
                            // exchangePrompt is set afterwards, so play resumes with the exchange
                            // hint shown.
                            exchangePrompt = true;
                            break;
                        }
                        // In the two-entry menu, row 1 is pick.
                        if (this.itemMenuCount != 2) break;
                        if (!exchangeMode && !pickMode) {
                            // Remembers the selected tile so cancelling pick mode can restore it.
                            savedTile = this.handTiles[this.selectedIndex][0];
                            pickMode = true;
                        }
                        this.screenState = 3;
                        break;
                    } else if (this.itemMenuCursor == 2) {
                        if (!exchangeMode && !pickMode) {
                            savedTile = this.handTiles[this.selectedIndex][0];
                            pickMode = true;
                        }
                        this.screenState = 3;
                    } else if (this.itemMenuCursor == 3) {
                        SaveData.initStore();
                        SaveData.loadSettings();
                        // Uses one of SaveData.doubleItems. denyNoDoubleWarning being true doubles
                        // this round's score in calculateFan and settleRound.
                        if (SaveData.doubleItems - 1 >= 0) {
                            --SaveData.doubleItems;
                            denyNoDoubleWarning = true;
                            this.screenState = 40;
                            SaveData.saveSettings();
                        } else {
                            denyNoDoubleWarning = false;
                            noDoubleWarning = true;
                        }
                        SaveData.closeStore();
                        // Play resumes whether or not the double item was spent, overriding the
                        // state 40 set just above.
                        this.screenState = 3;
                    }
                    break;
                }
                // -1 and -2 wrap the cursor over itemMenuCount rows.
                if (keyCode == -1) {
                    if (this.itemMenuCount == 4) {
                        if (this.itemMenuCursor > 0) {
                            --this.itemMenuCursor;
                            break;
                        }
                        this.itemMenuCursor = 3;
                        break;
                    }
                    if (this.itemMenuCount != 2) break;
                    if (this.itemMenuCursor > 0) {
                        --this.itemMenuCursor;
                        break;
                    }
                    this.itemMenuCursor = 1;
                    break;
                }
                if (keyCode != -2) break;
                if (this.itemMenuCount == 4) {
                    if (this.itemMenuCursor < 3) {
                        ++this.itemMenuCursor;
                        break;
                    }
                    this.itemMenuCursor = 0;
                    break;
                }
                if (this.itemMenuCount != 2) break;
                if (this.itemMenuCursor < 1) {
                    ++this.itemMenuCursor;
                    break;
                }
                this.itemMenuCursor = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paints the confirm screen for spending points on the next picture. spendPoints is recomputed
     * from SaveData.difficulty every frame with the same table onKey state 33 charges, and a
     * shortage message replaces the offer while notEnoughScore is set.
     */
    private static void drawBetBackground(Graphics graphics) {
        graphics.setColor(16492108);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        if (SaveData.difficulty == bossLevel) {
            spendPoints = 1000;
        } else if (SaveData.difficulty == 1 || SaveData.difficulty == 2) {
            spendPoints = 100;
        } else if (SaveData.difficulty == 3 || SaveData.difficulty == 4) {
            spendPoints = 200;
        } else if (SaveData.difficulty == 5 || SaveData.difficulty == 6) {
            spendPoints = 400;
        } else if (SaveData.difficulty == 7 || SaveData.difficulty == 8) {
            spendPoints = 600;
        } else if (SaveData.difficulty == 9 || SaveData.difficulty == 10) {
            spendPoints = 800;
        }
        if (!notEnoughScore) {
            graphics.drawString("\u60a8\u5f53\u524d\u6311\u6218\u7684\u662f", 120, 30, 17);
            graphics.drawString(new StringBuffer().append("\u7b2c").append(SaveData.difficulty).append("\u4f4d\u7f8e\u5973.\u60a8").toString(), 120, 50, 17);
            graphics.drawString(new StringBuffer().append("\u5c06\u82b1\u8d39").append(spendPoints).append("\u4e2a\u70b9\u6570").toString(), 120, 70, 17);
            graphics.drawString("\u6b23\u8d4f\u5979\u7684\u6027\u611f\u7167\u7247", 120, 90, 17);
            graphics.drawString("\u7136\u540e\u6311\u6218\u5176\u4ed6\u7f8e\u5973", 120, 110, 17);
            graphics.setColor(100, 0, 255);
            graphics.drawString("\u786e\u5b9a", 0, 300, 20);
        } else {
            graphics.drawString("\u60a8\u7684\u79ef\u5206\u4e0d\u8db3,\u8bf7\u7ee7", 120, 50, 17);
            graphics.drawString("\u7eed\u52aa\u529b\uff01", 120, 70, 17);
        }
        graphics.setColor(100, 0, 255);
        graphics.drawString("\u8df3\u8fc7", 240, 300, 24);
    }

    /**
     * Records a picture view, then loads the picture and advances to the next. SaveData.vibrate
     * and soundOn count up, soundOn capped at maxSessionCount; when soundOn reaches
     * maxSessionCount - 1 the month is stored and vibrate cleared. The package header is read only
     * when needBackgroundReload is set, and must come first because loadXorImage looks names up in
     * it. Difficulty then advances, wrapping 10 to 1, and the settings are saved.
     */
    private void refreshBoss() {
        SaveData.initStore();
        SaveData.loadSettings();
        SaveData.closeStore();
        ++SaveData.vibrate;
        if (SaveData.soundOn < this.maxSessionCount) {
            ++SaveData.soundOn;
        }
        if (SaveData.soundOn == this.maxSessionCount - 1) {
            SaveData.lastLevel = this.calendar.get(2);
            SaveData.vibrate = 0;
        }
        // A stored difficulty outside 1 to 10 is treated as 1 before the picture name is built.
        if (SaveData.difficulty > 10 || SaveData.difficulty < 1) {
            SaveData.difficulty = 1;
        }
        if (this.needBackgroundReload) {
            this.needBackgroundReload = false;
            MahjongCanvas.loadPackageHeader();
        }
        // With difficulty 10 this loads "pic10.png" and difficulty becomes 1. backgroundImage now
        // holds the picture, and drawTable paints it from then on, since it only loads the default
        // ground while the field is null.
        this.backgroundImage = MahjongCanvas.loadXorImage(new StringBuffer().append("pic").append(SaveData.difficulty).append(".png").toString());
        ++SaveData.difficulty;
        if (SaveData.difficulty > 10) {
            SaveData.difficulty = 1;
        }
        SaveData.initStore();
        SaveData.saveSettings();
        SaveData.closeStore();
    }

    /**
     * Starts a worker thread that reports only through the static loadStatus and smsCount fields;
     * step state 34 reads them on the paint side.
     */
    private void startPreload(String code, int count) {
        // Reset first so state 34 waits for this run's result rather than an earlier one.
        loadStatus = -1;
        new Thread() {

            public final void run() {
                try {
                    // The worker only sets loadStatus and increments smsCount. step state
                    // 34 polls loadStatus.
                    MahjongCanvas.loadStatus = 1;
                    ++MahjongCanvas.smsCount;
                }
                catch (Exception e) {
                    MahjongCanvas.loadStatus = -2;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Plain waiting screen shown while state 34 polls loadStatus.
     */
    private static void drawSending(Graphics graphics) {
        graphics.setColor(16492108);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString("\u53d1\u9001\u4e2d...", 120, 80, 17);
        graphics.drawString("\u8bf7\u7a0d\u5019", 120, 110, 17);
    }

    /**
     * Reads the index of packed images from /beauty/beauty_h: an int count, then per entry a UTF
     * name, an int size, an int offset and a byte naming the package file. The arrays are replaced
     * before the loop, so a read error part way leaves later names null; findResourceIndex then
     * hits a null name, catches the exception and returns -1.
     */
    public static void loadPackageHeader() {
        try {
            DataInputStream stream = new DataInputStream(midletInstance.getClass().getResourceAsStream("/beauty/beauty_h"));
            resourceCount = stream.readInt();
            resourceNames = new String[resourceCount];
            resourceSizes = new int[resourceCount];
            resourceOffsets = new int[resourceCount];
            resourceFileIndex = new byte[resourceCount];
            for (int i = 0; i < resourceCount; ++i) {
                MahjongCanvas.resourceNames[i] = stream.readUTF();
                resourceSizes[i] = stream.readInt();
                resourceOffsets[i] = stream.readInt();
                resourceFileIndex[i] = stream.readByte();
            }
            stream.close();
            return;
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("readPackageHeadFile err:").append(e).append(",filename=").append("/beauty/beauty_h").toString());
            return;
        }
    }

    /**
     * Linear search of resourceNames for an exact match, logging each name it passes; returns -1
     * when the header is not loaded or an exception occurs.
     */
    private static int findResourceIndex(String name) {
        try {
            for (int i = 0; resourceNames != null && i < resourceNames.length; ++i) {
                System.out.println(new StringBuffer().append("files [ i ]=").append(resourceNames[i]).toString());
                if (!MahjongCanvas.resourceNames[i].equals(name)) continue;
                return i;
            }
            return -1;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Loads a loose image from the archive root by prefixing "/"; logs and returns null on
     * failure.
     */
    private static Image loadPlainImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).toString());
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("getImage err:").append(e).append(" filename=").append(name).toString());
            return null;
        }
    }

    /**
     * Loads a named image from the package files, falling back to a loose resource when the header
     * has no entry for it; any failure logs and returns null.
     */
    private static Image loadXorImage(String name) {
        // Header names carry no leading separator, so one leading slash or backslash is dropped
        // first.
        if (name.charAt(0) == '/' || name.charAt(0) == '\\') {
            name = name.substring(1);
        }
        try {
            int index;
            if ((index = MahjongCanvas.findResourceIndex(name)) >= 0) {
                // The entry lives in /beauty/beauty.n, where n is its resourceFileIndex byte; the
                // stream skips to the stored offset and reads exactly the stored size.
                InputStream stream = midletInstance.getClass().getResourceAsStream(new StringBuffer().append("/beauty/beauty.").append(resourceFileIndex[index]).toString());
                stream.skip(resourceOffsets[index]);
                // An entry shorter than xorLength bytes makes the unmask loop throw, which ends in
                // the catch and returns null.
                byte[] data = new byte[resourceSizes[index]];
                new DataInputStream(stream).readFully(data);
                stream.close();
                // only the leading bytes of each packed image are masked
                for (int i = 0; i < xorLength; ++i) {
                    data[i] = (byte)(data[i] ^ xorKey);
                }
                return Image.createImage(data, 0, data.length);
            }
            System.out.println("*****9*****");
            // Names absent from the header load as ordinary resources through loadPlainImage.
            return MahjongCanvas.loadPlainImage(name);
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("getImage err:").append(e).append(" filename=").append(name).toString());
            return null;
        }
    }

    /**
     * Paints the double-or-nothing bet and runs its roll animation from rollTick. betAmount is
     * recomputed from betChoice each frame, 0 on the leave row, so the screen and the confirm key
     * agree.
     */
    private void drawBetScreen(Graphics graphics) {
        graphics.setColor(16762940);
        graphics.fillRect(0, 0, 240, 20);
        graphics.setColor(16765763);
        graphics.fillRect(0, 20, 240, 20);
        graphics.setColor(16768846);
        graphics.fillRect(0, 40, 240, 20);
        graphics.setColor(16771675);
        graphics.fillRect(0, 60, 240, 20);
        graphics.setColor(16776577);
        graphics.fillRect(0, 80, 240, 40);
        graphics.setColor(16771188);
        graphics.fillRect(0, 120, 240, 20);
        graphics.setColor(16768363);
        graphics.fillRect(0, 140, 240, 20);
        graphics.setColor(16762940);
        graphics.fillRect(0, 160, 240, 160);
        graphics.setFont(this.controller.font);
        graphics.setColor(100, 100, 100);
        graphics.drawString("\u4f60\u7684\u70b9\u6570\u4e3a:", 5, 10, 20);
        this.drawScoreDigits(this.displayScore, 3, 120, 10);
        graphics.setColor(16777215);
        if (betBig) {
            graphics.fillRect(58, 28, this.controller.font.stringWidth("\u5927") + 4, this.controller.font.getHeight() + 4);
        } else {
            graphics.fillRect(178, 28, this.controller.font.stringWidth("\u5c0f") + 4, this.controller.font.getHeight() + 4);
        }
        graphics.setColor(100, 100, 100);
        graphics.drawString("\u5927", 60, 30, 20);
        graphics.drawString("\u5c0f", 180, 30, 20);
        graphics.drawString("\u8bf7\u9009\u62e9\u60a8\u7684\u8d4c\u6ce8:", 20, 50, 20);
        graphics.setColor(16777215);
        if (betChoice == 0) {
            graphics.fillRect(118 - (this.controller.font.stringWidth("\u5168  \u90e8") >> 1), 68, this.controller.font.stringWidth("\u5168  \u90e8") + 4, this.controller.font.getHeight() + 4);
            betAmount = this.scoreDelta;
        } else if (betChoice == 1) {
            graphics.fillRect(118 - (this.controller.font.stringWidth("\u5168  \u90e8") >> 1), 88, this.controller.font.stringWidth("\u4e00  \u534a") + 4, this.controller.font.getHeight() + 4);
            betAmount = this.scoreDelta >> 1;
        } else {
            betAmount = 0;
            graphics.fillRect(118 - (this.controller.font.stringWidth("\u5168  \u90e8") >> 1), 108, this.controller.font.stringWidth("\u9000  \u51fa") + 4, this.controller.font.getHeight() + 4);
        }
        graphics.setColor(100, 100, 100);
        graphics.drawString("\u5168  \u90e8", 120, 70, 17);
        graphics.drawString("\u4e00  \u534a", 120, 90, 17);
        graphics.drawString("\u9000  \u51fa", 120, 110, 17);
        graphics.drawString(new StringBuffer().append("\u60a8\u7684\u8d4c\u6ce8\u4e3a: ").append(betAmount).toString(), 10, 130, 20);
        // The roll plays for 30 frames, applies the pre-decided result once at frame 30, and shows
        // it until frame 50. A bet of 0 or 1 ends at frame 30 with nothing changed.
        if (betRolling) {
            ++rollTick;
            if (rollTick < 30) {
                if (betAmount <= 1) {
                    graphics.drawString("\u60a8\u7684\u8d4c\u6ce8\u4e0d\u8db3", 120, 150, 17);
                } else {
                    graphics.drawString("\u6447\u5956\u4e2d...\u8bf7\u7b49\u5f85", 120, 150, 17);
                }
            } else if (rollTick == 30) {
                if (betAmount <= 1) {
                    rollTick = 0;
                    betRolling = false;
                    return;
                }
                // The shown dice total matches the outcome: a win on big draws 10 to 18 and on
                // small 1 to 9, a loss draws from the other side. With scoreDelta 300 and
                // betChoice 1 the bet is 150; a win makes scoreDelta 450 and adds 150 to gold.
                if (betWon) {
                    this.scoreDelta += betAmount;
                    if (betBig) {
                        diceResult = this.controller.randomInt(10, 18);
                    } else {
                        diceResult = this.controller.randomInt(1, 9);
                    }
                } else {
                    this.scoreDelta -= betAmount;
                    if (!betBig) {
                        diceResult = this.controller.randomInt(10, 18);
                    } else {
                        diceResult = this.controller.randomInt(1, 9);
                    }
                }
                // displayScore follows scoreDelta so the digits at the top change with the result.
                this.displayScore = this.scoreDelta;
                if (betWon) {
                    resultText = betBig ? "\u70b9\u5927,\u4f60\u8d62\u4e86." : "\u70b9\u5c0f,\u4f60\u8d62\u4e86.";
                } else {
                    resultText = betBig ? "\u70b9\u5c0f,\u4f60\u8f93\u4e86." : "\u70b9\u5927,\u4f60\u8f93\u4e86.";
                }
                graphics.drawString(new StringBuffer().append("").append(diceResult).append(resultText).toString(), 120, 150, 17);
                // applyScore stores the same amount in SaveData.gold, without the cap and floor
                // settleRound applies.
                if (betWon) {
                    MahjongCanvas.applyScore(betAmount);
                } else {
                    MahjongCanvas.applyScore(-betAmount);
                }
            } else {
                graphics.drawString(new StringBuffer().append("").append(diceResult).append(resultText).toString(), 120, 150, 17);
            }
            // rollTick runs past 50 before the roll ends, leaving the result on screen for about
            // 20 frames.
            if (rollTick > 50) {
                rollTick = 0;
                betRolling = false;
            }
        } else {
            graphics.drawString("\u786e\u5b9a", 0, 320, 36);
            graphics.drawString("\u8fd4\u56de", 240, 320, 40);
        }
    }

    /**
     * Adds n, which may be negative, to the stored gold and saves it; no lower or upper bound is
     * applied here.
     */
    private static void applyScore(int n) {
        SaveData.initStore();
        SaveData.loadSettings();
        System.out.println(new StringBuffer().append("score=").append(n).append(",Rms.sumScore =").append(SaveData.gold).toString());
        SaveData.gold += n;
        SaveData.saveSettings();
        SaveData.closeStore();
        System.out.println(new StringBuffer().append("22 Rms.sumScore =").append(SaveData.gold).toString());
    }

    /**
     * Takes one copy of tile out of the wall for a preset deal. The count drops first, then
     * positions 1 to the new count minus 1 are scanned and the last match is removed by shifting
     * later entries down. The count drops whether or not a match is found.
     */
    private void removeTile(int tile) {
        this.deck[0]--;
        int found = -100;
        for (int i = 1; i < this.deck[0]; ++i) {
            if (this.deck[i] == tile) {
                found = i;
            }
        }
        if (found > 0) {
            for (int i = found; i <= this.deck[0]; ++i) {
                this.deck[i] = this.deck[i + 1];
            }
        }
    }

    /**
     * Pick-mode jump: writes the first wall tile in suitFilter's range, scanning positions 1 to
     * deck[0] - 1, into the selected hand slot and returns it. With none in range the slot is
     * unchanged and 0 is returned, which is also a real tile code.
     */
    private int pickTileBySuit() {
        if (suitFilter == 0) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] < 10) {
                    this.handTiles[this.selectedIndex][0] = this.deck[i];
                    return this.deck[i];
                }
                ++i;
            }
        } else if (suitFilter == 1) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 10 && this.deck[i] < 20) {
                    this.handTiles[this.selectedIndex][0] = this.deck[i];
                    return this.deck[i];
                }
                ++i;
            }
        } else if (suitFilter == 2) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 20 && this.deck[i] < 30) {
                    this.handTiles[this.selectedIndex][0] = this.deck[i];
                    return this.deck[i];
                }
                ++i;
            }
        } else if (suitFilter == 3) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 30) {
                    this.handTiles[this.selectedIndex][0] = this.deck[i];
                    return this.deck[i];
                }
                ++i;
            }
        }
        return 0;
    }

    /**
     * Returns the code if a deck entry of that suit matches it, otherwise -1.
     */
    private int randomSuitTile(int suit, int tile) {
        // Pick mode calls this to skip codes with no copy left in the wall, including 9, 19 and
        // 29, which are never dealt.
        if (suit == 0) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] < 10 && tile == this.deck[i]) {
                    return tile;
                }
                ++i;
            }
        } else if (suit == 1) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 10 && this.deck[i] < 20 && tile == this.deck[i]) {
                    return tile;
                }
                ++i;
            }
        } else if (suit == 2) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 20 && this.deck[i] < 30 && tile == this.deck[i]) {
                    return tile;
                }
                ++i;
            }
        } else if (suit == 3) {
            int i = 1;
            while (i < this.deck[0]) {
                if (this.deck[i] >= 30 && tile == this.deck[i]) {
                    return tile;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * Completes a pick: the hand slot already holds the chosen code, so the first wall copy of
     * that code is overwritten with savedTile, trading the two tiles and keeping deck[0]
     * unchanged. Returns false when no wall copy exists, leaving the wall untouched while the hand
     * keeps the new code.
     */
    private boolean replaceTile(int tile) {
        int i = 1;
        while (i < this.deck[0]) {
            if (this.deck[i] == tile) {
                this.deck[i] = (short)savedTile;
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Play-state keys, by priority: the exchange prompt, then pick mode, then a finished round,
     * then cursor, discard and exchange marking when no claim is open, then the claim menu, then
     * choosing which tiles to chow with. Most earlier modes return before later ones see the key.
     */
    private void handlePlayKey(int keyCode) {
        if (exchangePrompt) {
            // Confirm keeps exchange mode on with a fresh, empty selection; -7 drops both the
            // prompt and exchange mode.
            if (keyCode == -6 || keyCode == -5) {
                exchangeMode = true;
                for (int i = 0; i < this.selectedMask.length; ++i) {
                    this.selectedMask[i] = 0;
                }
                this.selectedTileCount = 0;
                exchangePrompt = false;
            } else if (keyCode == -7) {
                exchangeMode = false;
                exchangePrompt = false;
            }
            return;
        }
        if (pickMode && !exchangeMode) {
            // -1 and -2 change suitFilter, wrapping over 0 to 3, and jump to the first wall tile
            // of that suit.
            if (keyCode == -1) {
                suitFilter = ++suitFilter <= 3 ? suitFilter : 0;
                this.pickTileBySuit();
                return;
            }
            if (keyCode == -2) {
                suitFilter = --suitFilter >= 0 ? suitFilter : 3;
                this.pickTileBySuit();
                return;
            }
            // -3 steps the selected code down within the suit, wrapping at its bottom, until a
            // code with a wall copy is found; after ten misses the original code returns. With
            // suitFilter 1 at code 10 the tries are 19, then 18, since 19 has no copy. Honors wrap
            // from below 30 to 37, which also has no copy, so the next try is 36.
            if (keyCode == -3) {
                int original = this.handTiles[this.selectedIndex][0];
                if (suitFilter == 0) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]--;
                        if (this.handTiles[this.selectedIndex][0] < 0) {
                            this.handTiles[this.selectedIndex][0] = 9;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 1) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]--;
                        if (this.handTiles[this.selectedIndex][0] < 10) {
                            this.handTiles[this.selectedIndex][0] = 19;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 2) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]--;
                        if (this.handTiles[this.selectedIndex][0] < 20) {
                            this.handTiles[this.selectedIndex][0] = 29;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 3) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]--;
                        if (this.handTiles[this.selectedIndex][0] < 30) {
                            this.handTiles[this.selectedIndex][0] = 37;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                return;
            }
            // -4 steps up the same way, wrapping to the suit's lowest code after 9, 19, 29 or 36.
            if (keyCode == -4) {
                int original = this.handTiles[this.selectedIndex][0];
                if (suitFilter == 0) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]++;
                        if (this.handTiles[this.selectedIndex][0] > 9) {
                            this.handTiles[this.selectedIndex][0] = 0;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 1) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]++;
                        if (this.handTiles[this.selectedIndex][0] > 19) {
                            this.handTiles[this.selectedIndex][0] = 10;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 2) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]++;
                        if (this.handTiles[this.selectedIndex][0] > 29) {
                            this.handTiles[this.selectedIndex][0] = 20;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                if (suitFilter == 3) {
                    for (int i = 0; i < 10; ++i) {
                        this.handTiles[this.selectedIndex][0]++;
                        if (this.handTiles[this.selectedIndex][0] > 36) {
                            this.handTiles[this.selectedIndex][0] = 30;
                        }
                        if (this.randomSuitTile(suitFilter, this.handTiles[this.selectedIndex][0]) != -1) {
                            return;
                        }
                        if (i == 9) {
                            this.handTiles[this.selectedIndex][0] = original;
                        }
                    }
                    return;
                }
                return;
            }
            if (keyCode == -5) {
                SaveData.initStore();
                SaveData.loadSettings();
                if (SaveData.pickItems - 1 >= 0) {
                    // Each confirmed pick uses one of SaveData.pickItems. Without any, the
                    // remembered tile is restored.
                    --SaveData.pickItems;
                    SaveData.saveSettings();
                    // The chosen tile trades places with the wall through replaceTile, then the
                    // hand is re-sorted, the cursor returns to slot 13 and kong and win options
                    // are recomputed for the new hand.
                    if (!this.replaceTile(this.handTiles[this.selectedIndex][0])) {
                        System.out.println(new StringBuffer().append("\u66ff\u6362\u62cd\u5e93\u4e0d\u6210\u529f\uff0cpai[zj_foucs][0]=").append(this.handTiles[this.selectedIndex][0]).toString());
                    }
                    this.sortHandRange(0, this.meldCount[0], 13);
                    this.selectedIndex = 13;
                    this.canKong = this.hasKongInHand();
                    this.canHu = this.canWinHand();
                } else {
                    noSkillWarning = true;
                    if (savedTile != -1) {
                        this.handTiles[this.selectedIndex][0] = savedTile;
                    }
                }
                SaveData.closeStore();
                pickMode = false;
                return;
            }
            // -7 puts the remembered tile back and leaves pick mode; key code 4096 below does the
            // same.
            if (keyCode == -7) {
                if (savedTile != -1) {
                    this.handTiles[this.selectedIndex][0] = savedTile;
                }
                pickMode = false;
                return;
            }
            if (keyCode == 4096 && pickMode) {
                if (savedTile != -1) {
                    this.handTiles[this.selectedIndex][0] = savedTile;
                }
                pickMode = false;
            }
            return;
        }
        // After a win or a drawn wall, any soft or confirm key deals a new round;
        // advanceRoundIndex is not called on this path, so the dealer stays.
        if ((this.playStage == 30 || this.playStage == 100) && (keyCode == -6 || keyCode == -7 || keyCode == -5)) {
            this.startRound();
            return;
        }
        // With no claim open, -3 and -4 move the cursor on the player's turn after drawing,
        // wrapping between slot 13 and the first concealed slot.
        if (!this.canChow && !this.canPong && !this.canKong && !this.canHu) {
            if (keyCode == -3 && this.currentSeat == 0 && this.hasDrawn == 1) {
                this.selectedIndex = this.selectedIndex <= this.meldCount[0] ? 13 : this.selectedIndex - 1;
            } else if (keyCode == -4 && this.currentSeat == 0 && this.hasDrawn == 1) {
                this.selectedIndex = this.selectedIndex >= 13 ? this.meldCount[0] : this.selectedIndex + 1;
            } else if (keyCode == -5 && this.currentSeat == 0 && this.hasDrawn == 1) {
                // Any confirm in play switches the item menu to its two-entry form until
                // startRound restores four.
                this.itemMenuCount = 2;
                this.itemMenuCursor = 0;
                // In exchange mode confirm swaps the marked tiles instead of discarding, and does
                // nothing without at least one mark.
                if (exchangeMode) {
                    if (this.selectedTileCount < 1) {
                        return;
                    }
                    SaveData.initStore();
                    SaveData.loadSettings();
                    if (SaveData.exchangeItems - 1 >= 0) {
                        --SaveData.exchangeItems;
                        SaveData.saveSettings();
                        for (int i = 0; i < this.selectedMask.length; ++i) {
                            if (this.selectedMask[i] != 1) continue;
                            // Each marked tile swaps with a random deck tile, so the deck count
                            // stays the same. The cost is one of SaveData.exchangeItems per
                            // exchange, not per tile.
                            int deckIndex = this.controller.randomInt(1, this.deck[0]);
                            short swapped = this.deck[deckIndex];
                            this.deck[deckIndex] = (short)this.handTiles[i][0];
                            this.handTiles[i][0] = swapped;
                        }
                        for (int i = 0; i < this.selectedMask.length; ++i) {
                            this.selectedMask[i] = 0;
                        }
                        this.selectedTileCount = 0;
                        this.sortHandRange(0, this.meldCount[0], 13);
                        this.selectedIndex = 13;
                        this.canKong = this.hasKongInHand();
                        this.canHu = this.canWinHand();
                    } else {
                        noTrickWarning = true;
                    }
                    SaveData.closeStore();
                    for (int i = 0; i < this.selectedMask.length; ++i) {
                        this.selectedMask[i] = 0;
                    }
                    this.selectedTileCount = 0;
                    exchangeMode = false;
                    return;
                }
                // Discard: the selected tile goes on top of the player's pile, later slots shift
                // down to close the gap, and the 13 remaining tiles are sorted. Discarding slot 5
                // moves slots 6 to 13 down one, leaving slot 13 stale until the next draw.
                ++this.turnCount;
                ++this.discardPile[0][0];
                this.discardPile[this.discardPile[0][0]][0] = this.handTiles[this.selectedIndex][0];
                for (int i = this.selectedIndex; i < 13; ++i) {
                    this.handTiles[i][0] = this.handTiles[i + 1][0];
                }
                this.sortHandRange(0, this.meldCount[0], 12);
                this.selectedIndex = 13;
                this.hasDrawn = 0;
                int winner;
                // The computer is offered the discard in order: win, then kong, then pong, then
                // chow, and the && chain stops at the first claim found. With none, the turn
                // passes to seat 1.
                if ((winner = this.findWinningSeat()) != -1) {
                    this.pendingWin = true;
                    this.winBadgeFrames = 15;
                    this.declareHu(winner);
                    System.out.println(" ***\u8fd9\u662f\u7535\u8111\u80e1\u724c\u7684\u5730\u65b9<xx\u73a9\u5bb6\u70b9\u70ae\u80e1\u724c(\u8fd9\u4e2a\u5730\u65b9\u597d\u8c61\u4e0d\u80e1\u724c)>***");
                } else if (!this.checkKongOption(-1) && !this.checkPongOption(-1) && !this.checkChowOption()) {
                    ++this.currentSeat;
                }
                // randomRoll below 3 shows a taunt, below 2 also picks a new line.
                this.randomRoll = this.controller.randomInt(0, 10);
                if (this.randomRoll < 2) {
                    this.tauntIndex = this.controller.randomInt(0, 20);
                }
            } else if (keyCode == -2 && exchangeMode) {
                // -2 toggles the mark on the selected slot, allowing at most five marked tiles.
                if (this.selectedMask[this.selectedIndex] != 1) {
                    if (this.selectedTileCount + 1 <= 5) {
                        ++this.selectedTileCount;
                        this.selectedMask[this.selectedIndex] = 1;
                        return;
                    }
                } else if (this.selectedMask[this.selectedIndex] == 1) {
                    this.selectedMask[this.selectedIndex] = 0;
                    --this.selectedTileCount;
                }
                return;
            }
            // -7 leaves exchange mode and clears the marks; -6 opens the pause menu on the
            // player's turn.
            if (keyCode == -7) {
                if (exchangeMode) {
                    exchangeMode = false;
                    for (int i = 0; i < this.selectedMask.length; ++i) {
                        this.selectedMask[i] = 0;
                    }
                }
            } else if (keyCode == -6 && this.currentSeat == 0) {
                this.screenState = 8;
            }
        }
        // Claim menu: confirm carries out selectedAction and -4 or -3 move between offered
        // actions. All four claim flags clear before acting, so the menu closes whatever is
        // chosen, and selectedAction returns to pass afterwards.
        if (this.canChow || this.canHu || this.canPong || this.canKong) {
            switch (keyCode) {
                case -5: {
                    // Any action other than pass starts the claim flash in drawTouchFlash.
                    if (this.selectedAction != 1) {
                        this.lastTouchTime = this.frameTimer;
                    }
                    this.canKong = false;
                    this.canChow = false;
                    this.canPong = false;
                    this.canHu = false;
                    // Chow builds the meld at once when only one run fits; otherwise formChowMeld
                    // fills chowOptions and chowChoice 1 opens the choice handled below.
                    if (this.selectedAction == 2) {
                        this.formChowMeld(0);
                        this.animFrame = 0;
                        if (this.chowOptions[0] != 0) {
                            this.chowChoice = 1;
                        } else {
                            this.chowChoice = -1;
                        }
                    } else {
                        // Passing while the player has not drawn: after the computer's discard the
                        // player draws now, and if seat 0 already holds the turn it moves to seat
                        // 1. Passing with a tile already drawn changes nothing more, so the player
                        // goes on to discard.
                        if (this.selectedAction == 1 && this.hasDrawn == 0) {
                            if (this.currentSeat >= 1) {
                                this.currentSeat = 0;
                                this.playerDraw();
                            } else {
                                ++this.currentSeat;
                            }
                        } else if (this.selectedAction == 3) {
                            this.animFrame = 1;
                            this.formPongMeld(0);
                        } else if (this.selectedAction == 4 && this.hasDrawn == 0) {
                            this.animFrame = 2;
                            this.formKongMeld(0);
                        } else if (this.selectedAction == 4 && this.hasDrawn == 1) {
                            this.animFrame = 2;
                            this.formConcealedKong(0);
                        }
                        // Set before the win check, which resets playStage to 20 when the player
                        // wins.
                        this.playStage = 4;
                        if (this.selectedAction == 5) {
                            this.animFrame = 4;
                            this.declareHu(0);
                            System.out.println(" ***\u73a9\u5bb6\u80e1\u724c(\u81ea\u6478,\u70b9\u70ae\u80e1\u724c)***");
                            this.panelHeight = 0;
                        }
                    }
                    this.selectedAction = 1;
                    return;
                }
                case -4: {
                    // -4 moves to the next offered action, skipping each whose flag is off; pass
                    // (1) is always available. With only pong and win offered, 1 goes to 3, then
                    // 5, then back to 1.
                    ++this.selectedAction;
                    if (this.selectedAction > 5) {
                        this.selectedAction = 1;
                    }
                    if (this.selectedAction == 2 && !this.canChow) {
                        ++this.selectedAction;
                    }
                    if (this.selectedAction == 3 && !this.canPong) {
                        ++this.selectedAction;
                    }
                    if (this.selectedAction == 4 && !this.canKong) {
                        ++this.selectedAction;
                    }
                    if (this.selectedAction == 5 && !this.canHu) {
                        this.selectedAction = 1;
                    }
                    break;
                }
                case -3: {
                    // -3 moves the same way in reverse; from 1 it wraps to 5 and walks down past
                    // the actions not offered.
                    --this.selectedAction;
                    if (this.selectedAction <= 0) {
                        this.selectedAction = 5;
                    }
                    if (this.selectedAction == 5 && !this.canHu) {
                        --this.selectedAction;
                    }
                    if (this.selectedAction == 4 && !this.canKong) {
                        --this.selectedAction;
                    }
                    if (this.selectedAction == 3 && !this.canPong) {
                        --this.selectedAction;
                    }
                    if (this.selectedAction == 2 && !this.canChow) {
                        this.selectedAction = 1;
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // Chow choice: -3 and -4 move chowChoice between 1 and chowOptions[0] - 1, each value
        // pairing chowOptions[chowChoice] with the next entry. Holding 13, 14, 16 and 17 when 15
        // is discarded gives options 13, 14, 16, 17, so choices 1 to 3 are 13-14, 14-16 and 16-17.
        if (this.chowChoice != -1) {
            if (keyCode == -3) {
                this.chowChoice = this.chowChoice == 1 ? 1 : this.chowChoice - 1;
                return;
            }
            if (keyCode == -4) {
                this.chowChoice = this.chowChoice == this.chowOptions[0] - 1 ? this.chowChoice : this.chowChoice + 1;
                return;
            }
            // Confirm swaps the two chosen tiles into the first meld slots, moves the tile they
            // displace into slot 13, then writes the three codes in ascending order with the
            // discard in its place.
            if (keyCode == -5) {
                int discarded = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
                for (int i = this.meldCount[0]; i < 13; ++i) {
                    if (this.handTiles[i][0] != this.chowOptions[this.chowChoice]) continue;
                    this.handTiles[i][0] = this.handTiles[this.meldCount[0]][0];
                    break;
                }
                for (int i = this.meldCount[0] + 1; i < 13; ++i) {
                    if (this.handTiles[i][0] != this.chowOptions[this.chowChoice + 1]) continue;
                    this.handTiles[i][0] = this.handTiles[this.meldCount[0] + 1][0];
                    break;
                }
                this.handTiles[13][0] = this.handTiles[this.meldCount[0] + 2][0];
                if (discarded < this.chowOptions[this.chowChoice]) {
                    this.handTiles[this.meldCount[0]][0] = discarded;
                    this.handTiles[this.meldCount[0] + 1][0] = this.chowOptions[this.chowChoice];
                    this.handTiles[this.meldCount[0] + 2][0] = this.chowOptions[this.chowChoice + 1];
                } else {
                    this.handTiles[this.meldCount[0]][0] = this.chowOptions[this.chowChoice];
                    if (discarded < this.chowOptions[this.chowChoice + 1]) {
                        this.handTiles[this.meldCount[0] + 1][0] = discarded;
                        this.handTiles[this.meldCount[0] + 2][0] = this.chowOptions[this.chowChoice + 1];
                    } else {
                        this.handTiles[this.meldCount[0] + 1][0] = this.chowOptions[this.chowChoice + 1];
                        this.handTiles[this.meldCount[0] + 2][0] = discarded;
                    }
                }
                // The meld is counted, the player now holds 14 tiles and must discard, and the
                // tile leaves the computer's pile.
                this.meldCount[0] += 3;
                this.hasDrawn = 1;
                this.discardPile[0][this.currentSeat]--;
                this.currentSeat = 0;
                this.chowChoice = -1;
                this.chowOptions[0] = 0;
                this.playStage = 4;
                this.sortHandRange(0, this.meldCount[0], 13);
            }
        }
    }

    /**
     * Starts a new deal: clears the double item and restores the four-entry item menu, marks every
     * special-hand flag available, rebuilds a full deck, empties both meld areas and discard
     * piles, and deals through prepareRound(2), which moves to the deal animation. The picture
     * record is read after dealing and created if missing, then settings are saved.
     */
    public final void startRound() {
        SaveData.initStore();
        SaveData.loadSettings();
        SaveData.closeStore();
        this.scrollPhase = this.baseLevel;
        this.itemMenuCount = 4;
        this.marqueeX = 176;
        denyNoDoubleWarning = false;
        for (int i = this.specialFlags.length - 1; i >= 0; --i) {
            this.specialFlags[i] = true;
        }
        this.deck[0] = 136;
        // four copies of each tile code: suits 0-8, 10-18, 20-28 and honors 30-36
        for (int i = 0; i < 136; ++i) {
            // For i = 40: i/4 is 10, 10/9 is 1, giving 10 + (10 - 9) = 11. Codes 9, 19 and 29
            // never appear.
            this.deck[i + 1] = (short)(i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9));
        }
        // Only the counts reset; old discard rows are overwritten as new discards arrive.
        for (int i = 0; i < 2; ++i) {
            this.meldCount[i] = 0;
            this.discardPile[0][i] = 0;
        }
        this.prepareRound(2);
        this.picRecord = SaveStore.readRecord("PicRes");
        if (this.picRecord == null) {
            this.createPicRecord();
        }
        SaveData.initStore();
        SaveData.saveSettings();
        SaveData.closeStore();
    }

    /**
     * Creates the identity record 0 to 72, so byte 0 counts no unlocked pictures and settleRound
     * can shuffle entries 1 to 72 into place, then stores it.
     */
    private void createPicRecord() {
        this.picRecord = new byte[73];
        for (int i = 0; i < this.picRecord.length; ++i) {
            this.picRecord[i] = (byte)i;
        }
        SaveStore.writeRecord("PicRes", this.picRecord);
    }

    /**
     * Resets per-round flags and counters, deals by mode and picks the next screen: mode 1 deals
     * and asks about the double item (state 39), mode 2 deals and animates (15), mode 3 deals the
     * preset in dealHands[menuRow] and animates. Mode 0 is turned into mode 1 before the switch.
     */
    private void prepareRound(int mode) {
        this.canHu = false;
        this.canPong = false;
        this.canKong = false;
        this.canHu = false;
        this.canChow = false;
        this.drawExhausted = false;
        this.actionIconId = 0;
        this.scoreDelta = 0;
        this.turnCount = 0;
        // The deal animation in step state 15 moves playStage from 3 to 4.
        this.playStage = 3;
        this.hasDrawn = 1;
        this.pendingWin = false;
        // The dealer moves first and receives the fourteenth tile in dealTiles.
        this.currentSeat = this.seatTurn;
        SaveData.initStore();
        SaveData.loadSettings();
        SaveData.closeStore();
        if (mode == 0) {
            mode = 1;
        }
        switch (mode) {
            case 0:
                this.screenState = 19;
                smsCount = SaveData.language;
                this.dealTiles(false, null);
                break;
            case 1:
                this.dealTiles(false, null);
                this.screenState = 39;
                break;
            case 2:
                this.dealTiles(false, null);
                this.screenState = 15;
                break;
            case 3:
                this.dealTiles(true, this.dealHands[this.menuRow]);
                this.screenState = 15;
                break;
            default:
                break;
        }
        this.selfDrawn = false;
        this.allPairs = false;
        this.thirteenOrphans = false;
        this.noConnectHand = false;
        this.candidateTile = -1;
        this.meldKind = -1;
        this.heldTile = -1;
        this.heldKind = -1;
        this.scrollRow = 0;
        this.maxScrollRow = 0;
        this.displayScore = 0;
        this.messageBuffer = new StringBuffer();
    }

    /**
     * Fills dealHands with handCount preset hands from controller.loadPresetHand, passing the
     * random number's hundreds and remainder as two arguments, so 137 becomes (1, 37). The rows
     * are then printed for logging.
     */
    private void loadDealHands() {
        this.dealHands = new byte[handCount][];
        for (int i = 0; i < handCount; ++i) {
            int preset = this.controller.randomInt(0, 171);
            try {
                this.dealHands[i] = this.controller.loadPresetHand(preset / 100, preset % 100);
                System.out.println("121212");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < handCount; ++i) {
            for (int j = 0; j < 14; ++j) {
                System.out.print(new StringBuffer().append(" ").append(this.dealHands[i][j]).toString());
            }
            System.out.println("");
        }
    }

    /**
     * Deals both seats. A preset row is copied into controller.presetHand; without one,
     * loadDealHands refreshes the type-select rows.
     */
    private void dealTiles(boolean usePreset, byte[] preset) {
        if (usePreset) {
            this.controller.presetHand = new byte[preset.length];
            for (int i = 0; i < preset.length; ++i) {
                this.controller.presetHand[i] = preset[i];
            }
        } else {
            this.loadDealHands();
        }
        // Random deals start once SaveData.playTime reaches 3. Until then each deal takes the
        // player's 13 tiles from controller.presetHand and adds one to playTime, so the first
        // three deals use presets; reloadHand forces one more preset deal.
        if (!usePreset && SaveData.playTime >= 3 && !reloadHand) {
            for (int i = 0; i < 13; ++i) {
                this.handTiles[i][0] = this.takeFromWall();
                this.handTiles[i][1] = this.takeFromWall();
            }
        } else {
            reloadHand = false;
            if (!usePreset) {
                int presetIndex = this.controller.randomInt(0, 171);
                try {
                    this.controller.loadPresetHand(presetIndex / 100, presetIndex % 100);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each preset tile is taken out of the wall before it goes into the hand.
            for (int i = 0; i < 13; ++i) {
                this.removeTile(this.controller.presetHand[i]);
                this.handTiles[i][0] = this.controller.presetHand[i];
            }
            this.sortHandRange(1, this.meldCount[1], 12);
            for (int i = 0; i < 13; ++i) {
                this.handTiles[i][1] = this.takeFromWall();
            }
            ++SaveData.playTime;
        }
        this.winBadgeFrames = 3;
        // The current seat, which is the dealer, gets the fourteenth tile in slot 13 and discards
        // first.
        this.handTiles[13][this.currentSeat] = this.takeFromWall();
        this.chowOptions[0] = 0;
        this.winnerSeat = -1;
        this.chowChoice = -1;
        // A fresh scoreLines vector for this round's breakdown.
        this.scoreLines = null;
        this.scoreLines = new Vector();
    }

    /**
     * Passes the dealer seat only when a seat other than the dealer won; a dealer win or an
     * exhausted wall (-1) keeps it. Passing from seat 1 wraps to 0 and advances roundIndex, which
     * cycles over 0 to 3.
     */
    private void advanceRoundIndex() {
        if (this.winnerSeat != -1 && this.winnerSeat != this.seatTurn) {
            ++this.seatTurn;
            if (this.seatTurn > 1) {
                this.seatTurn = 0;
                ++this.roundIndex;
                if (this.roundIndex == 4) {
                    this.roundIndex = 0;
                }
            }
        }
    }

    /**
     * Stops at the end of the first run of matching tiles, so it relies on equal codes sitting
     * next to each other, as startRound lays them out.
     */
    public final int countTileInDeck(int tile) {
        // aiChooseDiscard uses this count as the number of copies still available to draw.
        int count = 0;
        for (int i = 1; i <= this.deck[0]; ++i) {
            if (this.deck[i] == tile) {
                ++count;
                if (this.deck[i + 1] != tile) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Draws a random wall tile and closes the gap behind it. The wall counts as exhausted while 10
     * or fewer tiles remain or either seat has 28 discards; then drawExhausted is set and -1
     * returned, and the tile painters treat -1 the same way.
     */
    private int takeFromWall() {
        if (this.deck[0] > 4 && this.deck[0] > 10 && this.discardPile[0][0] < 28 && this.discardPile[0][1] < 28 && this.deck[0] > 10 && this.discardPile[0][0] < 28 && this.discardPile[0][1] < 28) {
            // randomInt(1, deck[0]) chooses the position; the entries after it shift down one.
            int index = this.controller.randomInt(1, this.deck[0]);
            short tile = this.deck[index];
            this.deck[0]--;
            for (int i = index; i <= this.deck[0]; ++i) {
                this.deck[i] = this.deck[i + 1];
            }
            return tile;
        }
        this.drawExhausted = true;
        return -1;
    }

    /**
     * Sorts one seat's handTiles slots from to to, both inclusive, by repeated swaps; to = 12
     * sorts the 13-tile hand and to = 13 includes the drawn tile. Marker codes -1, -10 and -11
     * would sort first, so callers start at meldCount.
     */
    public final void sortHandRange(int seat, int from, int to) {
        for (int i = from; i < to; ++i) {
            for (int j = i + 1; j < to + 1; ++j) {
                if (this.handTiles[i][seat] > this.handTiles[j][seat]) {
                    int swap = this.handTiles[i][seat];
                    this.handTiles[i][seat] = this.handTiles[j][seat];
                    this.handTiles[j][seat] = swap;
                }
            }
        }
    }

    /**
     * Counts tile in slots from to to inclusive; seat 5 means winLayout instead of a hand.
     */
    public final int countTilesInRange(int seat, int tile, int from, int to) {
        int count = 0;
        if (seat == 5) {
            for (int i = from; i <= to; ++i) {
                if (this.winLayout[i] == tile) {
                    ++count;
                }
            }
        } else {
            for (int i = from; i <= to; ++i) {
                if (this.handTiles[i][seat] == tile) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * First slot from from to to inclusive holding tile, or -1; seat 5 searches winLayout.
     */
    public final int findTileInRange(int seat, int tile, int from, int to) {
        if (seat == 5) {
            for (int i = from; i <= to; ++i) {
                if (this.winLayout[i] == tile) {
                    return i;
                }
            }
        } else {
            for (int i = from; i <= to; ++i) {
                if (this.handTiles[i][seat] == tile) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pong of the latest discard. Two copies are swapped into the first free meld slots, the rest
     * of the hand shifts right one to open the third slot, and the discard fills all three. The
     * seat then holds 14 tiles (hasDrawn 1) and must discard; the tile leaves the discarder's pile
     * and the turn moves to seat.
     */
    private void formPongMeld(int seat) {
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        for (int i = this.meldCount[seat]; i <= 12; ++i) {
            // Swap: the matching slot takes whatever was at the meld slot, which is overwritten
            // with the code below.
            if (this.handTiles[i][seat] == tile) {
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                break;
            }
        }
        for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
            if (this.handTiles[i][seat] == tile) {
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                break;
            }
        }
        for (int i = 12; i >= this.meldCount[seat] + 2; --i) {
            this.handTiles[i + 1][seat] = this.handTiles[i][seat];
        }
        this.handTiles[this.meldCount[seat] + 2][seat] = tile;
        this.handTiles[this.meldCount[seat] + 1][seat] = tile;
        this.handTiles[this.meldCount[seat]][seat] = tile;
        this.meldCount[seat] += 3;
        this.sortHandRange(seat, this.meldCount[seat], 13);
        this.hasDrawn = 1;
        this.discardPile[0][this.currentSeat]--;
        this.currentSeat = seat;
    }

    /**
     * Exposed kong on the latest discard: three hand copies are swapped to the meld slots and the
     * group is written as tile, -10, tile, so four tiles take three slots. hasDrawn 0 makes the
     * seat draw a replacement before discarding.
     */
    private void formKongMeld(int seat) {
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        for (int i = this.meldCount[seat]; i <= 12; ++i) {
            if (this.handTiles[i][seat] == tile) {
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                break;
            }
        }
        for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
            if (this.handTiles[i][seat] == tile) {
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                break;
            }
        }
        for (int i = this.meldCount[seat] + 2; i <= 12; ++i) {
            if (this.handTiles[i][seat] == tile) {
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
                break;
            }
        }
        this.handTiles[this.meldCount[seat] + 2][seat] = tile;
        this.handTiles[this.meldCount[seat]][seat] = tile;
        // -10 marks an exposed kong in the meld area
        this.handTiles[this.meldCount[seat] + 1][seat] = -10;
        this.meldCount[seat] += 3;
        // Sorting only to 12 leaves slot 13 free for the replacement draw.
        this.sortHandRange(seat, this.meldCount[seat], 12);
        this.hasDrawn = 0;
        this.discardPile[0][this.currentSeat]--;
        this.currentSeat = seat;
    }

    /**
     * Chow by seat on the latest discard. It notes which of t-2, t-1, t+1 and t+2 the hand holds,
     * with the tile % 10 guards keeping runs inside one suit: code 1 has no t-2 and code 8 no t+1.
     * When only one run fits the meld is built at once; when two or more runs fit, chowOptions is
     * filled and the meld waits for the player's choice.
     */
    private void formChowMeld(int seat) {
        boolean finished = true;
        int tile;
        if ((tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat]) < 30) {
            boolean twoBelow = false;
            boolean oneBelow = false;
            boolean oneAbove = false;
            boolean twoAbove = false;
            for (int i = this.meldCount[seat]; i < 13; ++i) {
                int held = this.handTiles[i][seat];
                if (tile % 10 > 1 && tile - held == 2) {
                    twoBelow = true;
                }
                if (tile % 10 > 0 && tile - held == 1) {
                    oneBelow = true;
                }
                if (tile % 10 < 8 && held - tile == 1) {
                    oneAbove = true;
                }
                if (tile % 10 < 7 && held - tile == 2) {
                    twoAbove = true;
                }
            }
            // Both lower neighbours held: without t+1 only t-2, t-1, t fits. With t+1 too, options
            // start t-2, t-1, t+1, and t+2 is appended when held.
            if (twoBelow && oneBelow) {
                if (!oneAbove) {
                    this.insertChowTiles(seat, tile - 2, tile - 1);
                    this.handTiles[this.meldCount[seat]][seat] = tile - 2;
                    this.handTiles[this.meldCount[seat] + 1][seat] = tile - 1;
                    this.handTiles[this.meldCount[seat] + 2][seat] = tile;
                } else {
                    this.chowOptions[0] = 3;
                    this.chowOptions[1] = tile - 2;
                    this.chowOptions[2] = tile - 1;
                    this.chowOptions[3] = tile + 1;
                    if (twoAbove) {
                        this.chowOptions[0]++;
                        this.chowOptions[4] = tile + 2;
                    }
                    finished = false;
                }
            } else if (oneBelow && oneAbove) {
                // Middle run t-1, t, t+1; if t+2 is also held, options t-1, t+1, t+2 allow the
                // upper run as well.
                if (!twoAbove) {
                    this.insertChowTiles(seat, tile - 1, tile + 1);
                    this.handTiles[this.meldCount[seat]][seat] = tile - 1;
                    this.handTiles[this.meldCount[seat] + 1][seat] = tile;
                    this.handTiles[this.meldCount[seat] + 2][seat] = tile + 1;
                } else {
                    this.chowOptions[0] = 3;
                    this.chowOptions[1] = tile - 1;
                    this.chowOptions[2] = tile + 1;
                    this.chowOptions[3] = tile + 2;
                    finished = false;
                }
            } else if (oneAbove && twoAbove) {
                this.insertChowTiles(seat, tile + 1, tile + 2);
                this.handTiles[this.meldCount[seat]][seat] = tile;
                this.handTiles[this.meldCount[seat] + 1][seat] = tile + 1;
                this.handTiles[this.meldCount[seat] + 2][seat] = tile + 2;
            }
        }
        // Only a finished meld is counted and passes the turn; with options open the chow choice
        // in handlePlayKey completes it.
        if (finished) {
            this.meldCount[seat] += 3;
            this.sortHandRange(seat, this.meldCount[seat], 13);
            this.hasDrawn = 1;
            this.discardPile[0][this.currentSeat]--;
            this.currentSeat = seat;
            this.playStage = 4;
        }
    }

    /**
     * Makes room for the claimed tile: the hand shifts right one from meldCount, leaving a copy in
     * slot meldCount for the caller to overwrite. Then first and second are swapped toward slots
     * meldCount+1 and meldCount+2, whose old tiles move to where they were found; setting i to 100
     * ends each search after one match.
     */
    private void insertChowTiles(int seat, int first, int second) {
        int i;
        for (i = 13; i > this.meldCount[seat]; --i) {
            this.handTiles[i][seat] = this.handTiles[i - 1][seat];
        }
        for (i = this.meldCount[seat] + 1; i < 14; ++i) {
            if (this.handTiles[i][seat] != first) continue;
            this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
            i = 100;
        }
        for (i = this.meldCount[seat] + 2; i < 14; ++i) {
            if (this.handTiles[i][seat] != second) continue;
            this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
            i = 100;
        }
    }

    /**
     * Kong from the seat's own tiles after drawing. A concealed kong takes four copies from slots
     * meldCount to 13 and stores them as -1, tile, -11; otherwise an added kong turns an exposed
     * pong into a kong by marking its middle slot -10 and dropping the fourth copy from the hand.
     * Either way hasDrawn 0 calls for a replacement draw.
     */
    private void formConcealedKong(int seat) {
        int kongTile = -1;
        boolean found = false;
        // A four-of-a-kind must start by slot 10 to fit four copies up to slot 13.
        for (int i = this.meldCount[seat]; i <= 10; ++i) {
            if (this.countTilesInRange(seat, this.handTiles[i][seat], this.meldCount[seat], 13) == 4) {
                kongTile = this.handTiles[i][seat];
                found = true;
                break;
            }
        }
        if (found) {
            for (int i = this.meldCount[seat]; i <= 12; ++i) {
                if (this.handTiles[i][seat] != kongTile) continue;
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                break;
            }
            for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
                if (this.handTiles[i][seat] != kongTile) continue;
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                break;
            }
            for (int i = this.meldCount[seat] + 2; i <= 12; ++i) {
                if (this.handTiles[i][seat] != kongTile) continue;
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
                break;
            }
            // The fourth copy's slot receives the tile from slot 13; if that copy is in slot 13
            // itself, slot 13 is simply left for the next draw.
            for (int i = this.meldCount[seat] + 3; i <= 12; ++i) {
                if (this.handTiles[i][seat] != kongTile) continue;
                this.handTiles[i][seat] = this.handTiles[13][seat];
                break;
            }
            // -1 and -11 mark the face-down tiles of a concealed kong
            this.handTiles[this.meldCount[seat]][seat] = -1;
            this.handTiles[this.meldCount[seat] + 1][seat] = kongTile;
            this.handTiles[this.meldCount[seat] + 2][seat] = -11;
            this.meldCount[seat] += 3;
        } else {
            // Added kong: a meld group of three equal codes with exactly one more copy among the
            // concealed tiles and slot 13.
            for (int i = 0; i <= this.meldCount[seat]; i += 3) {
                if (this.handTiles[i][seat] == this.handTiles[i + 1][seat] && this.handTiles[i][seat] == this.handTiles[i + 2][seat] && this.countTilesInRange(seat, this.handTiles[i][seat], this.meldCount[seat], 13) == 1) {
                    kongTile = this.handTiles[i][seat];
                    found = true;
                    break;
                }
            }
            if (found) {
                // findTileInRange finds the group's first slot; +1 is its middle, which becomes
                // the -10 marker.
                this.handTiles[this.findTileInRange(seat, kongTile, 0, this.meldCount[seat] - 2) + 1][seat] = -10;
                for (int i = this.meldCount[seat]; i <= 12; ++i) {
                    if (this.handTiles[i][seat] != kongTile) continue;
                    this.handTiles[i][seat] = this.handTiles[13][seat];
                    break;
                }
            }
        }
        this.sortHandRange(seat, this.meldCount[seat], 12);
        this.hasDrawn = 0;
    }

    /**
     * Records seat as winner and fills winLayout before anything else changes the hand. A win
     * without a draw (hasDrawn 0) is on a discard, so selfDrawn is cleared and the discard becomes
     * the winner's slot 13.
     */
    private void declareHu(int seat) {
        this.winnerSeat = seat;
        this.fillWinningHand(seat);
        // playStage 20 lets drawBoard switch to 30 on the next paint. drawPlayScreen then moves to
        // the result screen.
        this.playStage = 20;
        this.selfDrawn = true;
        if (this.hasDrawn == 0) {
            this.selfDrawn = false;
            this.handTiles[13][seat] = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        }
        this.currentSeat = seat;
        this.hasDrawn = 1;
    }

    /**
     * Tests whether the latest discard completes another seat's hand. For the player the win is
     * only offered (canHu, playStage 10) and 0 returned; a computer win is returned for the caller
     * to declare. canHu is cleared first so no earlier offer remains.
     */
    private int findWinningSeat() {
        this.canHu = false;
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        if (this.currentSeat != 0 && this.canWinWithTile(0, tile)) {
            // playStage 10 holds the turn until the player chooses an action.
            this.playStage = 10;
            this.canHu = true;
            return 0;
        }
        if (this.currentSeat != 1 && this.canWinWithTile(1, tile)) {
            return 1;
        }
        return -1;
    }

    /**
     * Tests tile as seat's fourteenth tile against the special hands, then the regular
     * four-sets-and-a-pair shape, restoring the hand afterwards because the checks sort and
     * rearrange it. Side effects remain: allPairs, thirteenOrphans and specialFlags may be set,
     * and winLayout holds the last arrangement tried.
     */
    private boolean canWinWithTile(int seat, int tile) {
        this.handTiles[13][seat] = tile;
        this.candidateTile = tile;
        int[] saved = new int[14];
        for (int i = 0; i <= 13; ++i) {
            saved[i] = this.handTiles[i][seat];
        }
        boolean special = false;
        boolean win;
        if (this.isAllPairs(seat)) {
            win = true;
            special = true;
        } else if (this.isThirteenOrphans(seat)) {
            win = true;
            special = true;
        } else if (this.fanChecker.isSevenPairs(seat)) {
            win = true;
            special = true;
        } else {
            win = this.canFormMelds(seat, this.meldCount[seat], false);
        }
        int count = 0;
        if (win && !special) {
            for (int i = this.meldCount[seat]; i < this.winLayout.length; ++i) {
                if (this.candidateTile != this.winLayout[i]) continue;
                ++count;
            }
            // meldKind from the copies of the tile in winLayout from meldCount on: 1 copy gives 2,
            // 2 copies give 1, 3 copies give 3 unless one sits in pair slot 12 or 13 (then 4), 4
            // copies give 4; any other count leaves meldKind as it was.
            this.meldKind = count == 1 ? 2 : (count == 2 ? 1 : (count == 3 ? (this.winLayout[12] != this.candidateTile && this.winLayout[13] != this.candidateTile ? 3 : 4) : (count == 4 ? 4 : this.meldKind)));
        }
        for (int i = 0; i <= 13; ++i) {
            this.handTiles[i][seat] = saved[i];
        }
        return win;
    }

    /**
     * Only the seat after the discarder may chow, and honors (30 and up) never form runs. When the
     * player is next, the claim is offered (canChow, playStage 10); when the computer is next it
     * queues chow action 4 unless it also holds a copy of the discard. Discarding 25 to a hand
     * holding 23 and 24 qualifies through the t-2, t-1 pair.
     */
    private boolean checkChowOption() {
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        if (tile >= 30) {
            return false;
        }
        int nextSeat = this.currentSeat >= 1 ? 0 : this.currentSeat + 1;
        boolean twoBelow = false;
        boolean oneBelow = false;
        boolean oneAbove = false;
        boolean twoAbove = false;
        boolean sameTile = false;
        for (int i = this.meldCount[nextSeat]; i < 13; ++i) {
            int held = this.handTiles[i][nextSeat];
            if (tile % 10 > 1 && tile - held == 2) {
                twoBelow = true;
            }
            if (tile % 10 > 0 && tile - held == 1) {
                oneBelow = true;
            }
            if (tile % 10 < 8 && held - tile == 1) {
                oneAbove = true;
            }
            if (tile % 10 < 7 && held - tile == 2) {
                twoAbove = true;
            }
            if (tile == held) {
                sameTile = true;
            }
        }
        // Any of the three run shapes with the discard qualifies: t-2 t-1, t-1 t+1, or t+1 t+2.
        if (twoBelow && oneBelow || oneBelow && oneAbove || oneAbove && twoAbove) {
            if (this.currentSeat == 1) {
                this.playStage = 10;
                this.canChow = true;
                return true;
            }
            if (!sameTile) {
                this.pendingAction = 4;
                this.pendingSeat = this.currentSeat + 1;
                this.actionIconId = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a seat other than the discarder holding three copies of the discard among its
     * concealed slots. The player is offered both kong and pong; the computer queues kong action
     * 2, but only when mode is -1 and the player has no win offer.
     */
    private boolean checkKongOption(int mode) {
        int seat = -1;
        for (int i = 0; i <= 1; ++i) {
            if (i != this.currentSeat && this.countTilesInRange(i, this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat], this.meldCount[i], 12) == 3) {
                seat = i;
            }
        }
        if (seat == 0) {
            this.playStage = 10;
            this.canKong = true;
            this.canPong = true;
            return true;
        }
        if (mode == -1 && !this.canHu && seat != -1) {
            this.pendingAction = 2;
            this.pendingSeat = seat;
            this.actionIconId = 3;
            return true;
        }
        return false;
    }

    /**
     * Like checkKongOption but for exactly two copies, so a seat holding three is found there
     * instead; the computer queues pong action 1 under the same mode and win conditions.
     */
    private boolean checkPongOption(int mode) {
        int seat = -1;
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        for (int i = 0; i <= 1; ++i) {
            if (i != this.currentSeat && this.countTilesInRange(i, tile, this.meldCount[i], 12) == 2) {
                seat = i;
            }
        }
        if (seat == 0) {
            this.playStage = 10;
            this.canPong = true;
            return true;
        }
        if (mode == -1 && !this.canHu && seat != -1) {
            this.pendingAction = 1;
            this.pendingSeat = seat;
            this.actionIconId = 2;
            return true;
        }
        return false;
    }

    /**
     * True when the current seat can declare a kong from its own tiles: four copies among the
     * concealed slots and slot 13, or an exposed pong with its fourth copy in hand. These are the
     * two cases formConcealedKong carries out.
     */
    private boolean hasKongInHand() {
        for (int i = this.meldCount[this.currentSeat]; i <= 10; ++i) {
            if (this.countTilesInRange(this.currentSeat, this.handTiles[i][this.currentSeat], this.meldCount[this.currentSeat], 13) != 4) continue;
            return true;
        }
        for (int i = 0; i < this.meldCount[this.currentSeat]; i += 3) {
            if (this.handTiles[i][this.currentSeat] != this.handTiles[i + 1][this.currentSeat] || this.handTiles[i][this.currentSeat] != this.handTiles[i + 2][this.currentSeat] || this.countTilesInRange(this.currentSeat, this.handTiles[i][this.currentSeat], this.meldCount[this.currentSeat], 13) != 1) continue;
            return true;
        }
        return false;
    }

    /**
     * Tests the current seat's own fourteen tiles, slot 13 included, for a win, like
     * canWinWithTile without placing a tile first, and sets heldKind the same way. The hand is
     * restored afterwards.
     */
    private boolean canWinHand() {
        this.heldTile = this.handTiles[13][this.currentSeat];
        int[] saved = new int[14];
        for (int i = 0; i <= 13; ++i) {
            saved[i] = this.handTiles[i][this.currentSeat];
        }
        boolean special = false;
        boolean win;
        if (this.isAllPairs(this.currentSeat)) {
            win = true;
            special = true;
        } else if (this.isThirteenOrphans(this.currentSeat)) {
            win = true;
            special = true;
        } else if (this.fanChecker.isSevenPairs(this.currentSeat)) {
            win = true;
            special = true;
        } else {
            win = this.canFormMelds(this.currentSeat, this.meldCount[this.currentSeat], false);
        }
        int count = 0;
        if (win && !special) {
            for (int i = this.meldCount[this.currentSeat]; i < this.winLayout.length; ++i) {
                if (this.heldTile != this.winLayout[i]) continue;
                ++count;
            }
            this.heldKind = count == 1 ? 2 : (count == 2 ? 1 : (count == 3 ? (this.winLayout[12] != this.heldTile && this.winLayout[13] != this.heldTile ? 3 : 4) : (count == 4 ? 4 : this.heldKind)));
        }
        for (int i = 0; i <= 13; ++i) {
            this.handTiles[i][this.currentSeat] = saved[i];
        }
        return win;
    }

    /**
     * One computer step, called by updateAutoAction every third frame. Without a drawn tile it
     * draws; with one it either declares a self-drawn win after the badge frames, queues a
     * concealed kong, or discards and offers the discard to the player.
     */
    private void aiTurn() {
        if (this.hasDrawn == 0) {
            // The draw is held back only when sharedTimer is at least 20, lastPongSeat differs
            // from currentSeat - 1 and a roll from 0 to 9 comes up 5; both fields are then set and
            // this call ends without drawing.
            if (this.sharedTimer < 20 || this.lastPongSeat == this.currentSeat - 1) {
                this.hasDrawn = 1;
                this.handTiles[13][this.currentSeat] = this.takeFromWall();
                return;
            }
            if (this.controller.randomInt(0, 9) != 5) {
                this.hasDrawn = 1;
                this.handTiles[13][this.currentSeat] = this.takeFromWall();
                return;
            }
            this.sharedTimer = 0;
            this.lastPongSeat = this.currentSeat - 1;
        } else if (this.canWinHand()) {
            // A self-drawn win shows badge 5 for winBadgeFrames calls before declaring. It is reset
            // to 3 at each deal.
            if (this.winBadgeFrames > 0) {
                this.actionIconId = 5;
                this.winBadgeFrames = (byte)(this.winBadgeFrames - 1);
                return;
            }
            try {
                this.actionIconId = 0;
                this.declareHu(this.currentSeat);
                System.out.println(" ***\u7535\u8111\u81ea\u6478***");
            }
            catch (Exception e) {
                GameController.logError(new StringBuffer().append("Ai Hu pai Error: ").append(e).toString());
                return;
            }
        } else {
            // The kong is queued through pendingAction 3 and carried out by updateAutoAction after
            // the extra delay from waitCounter -5.
            if (this.hasKongInHand()) {
                this.pendingAction = 3;
                this.pendingSeat = this.currentSeat;
                this.actionIconId = 3;
                this.waitCounter = -5;
                return;
            }
            this.aiChooseDiscard();
            int winner = -1;
            try {
                winner = this.findWinningSeat();
            }
            catch (Exception e) {
                GameController.logError(new StringBuffer().append("Ai DianPao pai Error: ").append(e).toString());
            }
            boolean chow = false;
            boolean pong = false;
            boolean kong = false;
            // The discarder here is the computer, so any pong or kong found belongs to the player
            // and is offered as a prompt.
            if (winner == -1 || winner == 0) {
                try {
                    pong = this.checkPongOption(winner);
                    kong = this.checkKongOption(winner);
                }
                catch (Exception e) {
                    GameController.logError(new StringBuffer().append("Ai PengGang pai Error: ").append(e).toString());
                }
                // Chow is checked when the player already has a pong offer, when the player can
                // win on the discard, or when there is no pong, kong or win at all.
                if (this.currentSeat == 1 && this.canPong || winner == 0 && this.currentSeat == 1 || !pong && !kong && winner == -1) {
                    chow = this.checkChowOption();
                }
            }
            if (winner != -1 && winner != 0) {
                try {
                    this.declareHu(winner);
                    System.out.println(" ***\u7535\u8111\u80e1\u724c***");
                    return;
                }
                catch (Exception e) {
                    GameController.logError(new StringBuffer().append("Ai Set Hu pai Error: ").append(e).toString());
                    return;
                }
            }
            // With no prompt open: a win offer for the player waits for input; with no claim at
            // all the turn passes to the player and the queue clears; otherwise waitCounter -5
            // delays the next automatic step.
            if (!this.canChow && !this.canKong && !this.canPong) {
                if (this.canHu) {
                    return;
                }
                if (!pong && !kong && !chow) {
                    if (this.currentSeat >= 1) {
                        this.currentSeat = 0;
                        this.pendingSeat = -1;
                        this.waitCounter = 0;
                        return;
                    }
                    ++this.currentSeat;
                    return;
                }
                this.waitCounter = -5;
            }
        }
    }

    /**
     * Draws for the player only if no tile has been drawn yet, then recomputes whether a kong or a
     * self-drawn win is open.
     */
    private void playerDraw() {
        if (this.hasDrawn == 0) {
            this.handTiles[13][0] = this.takeFromWall();
            this.hasDrawn = 1;
            this.canKong = this.hasKongInHand();
            this.canHu = this.canWinHand();
        }
    }

    /**
     * Computer chow on the latest discard, run by updateAutoAction for pendingAction 4. The two
     * hand tiles are swapped into the meld slots, the tile they displace moves into slot 13, and
     * the seat then holds 14 tiles and discards next.
     */
    private void formStraightMeld(int seat) {
        int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
        boolean twoBelow = false;
        boolean oneBelow = false;
        for (int i = this.meldCount[seat]; i < 13; ++i) {
            int held = this.handTiles[i][seat];
            if (tile % 10 > 1 && tile - held == 2) {
                twoBelow = true;
            }
            if (tile % 10 > 0 && tile - held == 1) {
                oneBelow = true;
            }
        }
        // Chooses the lower run when both lower neighbours are held, the middle run when only t-1
        // is, and the upper run otherwise.
        if (oneBelow) {
            if (twoBelow) {
                for (int i = this.meldCount[seat]; i <= 12; ++i) {
                    if (this.handTiles[i][seat] != tile - 2) continue;
                    this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                    break;
                }
                for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
                    if (this.handTiles[i][seat] != tile - 1) continue;
                    this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                    break;
                }
                this.handTiles[13][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
                this.handTiles[this.meldCount[seat]][seat] = tile - 2;
                this.handTiles[this.meldCount[seat] + 1][seat] = tile - 1;
                this.handTiles[this.meldCount[seat] + 2][seat] = tile;
                this.meldCount[seat] += 3;
            } else {
                for (int i = this.meldCount[seat]; i <= 12; ++i) {
                    if (this.handTiles[i][seat] != tile - 1) continue;
                    this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                    break;
                }
                for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
                    if (this.handTiles[i][seat] != tile + 1) continue;
                    this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                    break;
                }
                this.handTiles[13][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
                this.handTiles[this.meldCount[seat]][seat] = tile - 1;
                this.handTiles[this.meldCount[seat] + 1][seat] = tile;
                this.handTiles[this.meldCount[seat] + 2][seat] = tile + 1;
                this.meldCount[seat] += 3;
            }
        } else {
            for (int i = this.meldCount[seat]; i <= 12; ++i) {
                if (this.handTiles[i][seat] != tile + 1) continue;
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat]][seat];
                break;
            }
            for (int i = this.meldCount[seat] + 1; i <= 12; ++i) {
                if (this.handTiles[i][seat] != tile + 2) continue;
                this.handTiles[i][seat] = this.handTiles[this.meldCount[seat] + 1][seat];
                break;
            }
            this.handTiles[13][seat] = this.handTiles[this.meldCount[seat] + 2][seat];
            this.handTiles[this.meldCount[seat]][seat] = tile;
            this.handTiles[this.meldCount[seat] + 1][seat] = tile + 1;
            this.handTiles[this.meldCount[seat] + 2][seat] = tile + 2;
            this.meldCount[seat] += 3;
        }
        this.sortHandRange(seat, this.meldCount[seat], 13);
        this.hasDrawn = 1;
        this.discardPile[0][this.currentSeat]--;
        this.currentSeat = seat;
    }

    /**
     * Computer discard for the current seat. It counts tiles per suit (a meld as three) and pairs,
     * then picks by the first rule that applies: seven pairs with four or more pairs, one-suit
     * play when the melds allow it, an isolated honor, an isolated suit tile,
     * findBestDiscardIndex, and finally slot 13.
     */
    private void aiChooseDiscard() {
        int pairCount = 0;
        int tile = -1;
        int dotsCount = 0;
        int bambooCount = 0;
        int charactersCount = 0;
        int honorsCount = 0;
        int seat = this.currentSeat;
        try {
            ++this.turnCount;
            this.sortHandRange(seat, this.meldCount[seat], 13);
            for (int i = 0; i < this.meldCount[seat]; i += 3) {
                // A concealed kong's first slot holds the -1 marker, so its code is read from the
                // next slot.
                if ((tile = this.handTiles[i][seat] == -1 ? this.handTiles[i + 1][seat] : this.handTiles[i][seat]) >= 30) {
                    honorsCount += 3;
                } else if (tile >= 20) {
                    charactersCount += 3;
                } else if (tile >= 10) {
                    bambooCount += 3;
                } else {
                    dotsCount += 3;
                }
            }
            for (int i = this.meldCount[seat]; i < 14; ++i) {
                if (this.handTiles[i][seat] >= 30) {
                    ++honorsCount;
                } else if (this.handTiles[i][seat] >= 20) {
                    ++charactersCount;
                } else if (this.handTiles[i][seat] >= 10) {
                    ++bambooCount;
                } else {
                    ++dotsCount;
                }
            }
            // Counts pairs in the sorted hand, counting a run of equal codes once because tile
            // holds the last code seen: 3, 3, 3, 5, 5 counts 2. On entry tile still holds the last
            // meld code, or -1 with no melds.
            for (int i = this.meldCount[seat]; i <= 12; ++i) {
                if (this.handTiles[i][seat] != tile && (tile = this.handTiles[i][seat]) == this.handTiles[i + 1][seat]) {
                    ++pairCount;
                }
            }
        }
        catch (Exception e) {
            GameController.logError(new StringBuffer().append("AI Da pai Error at 1:  ").append(e).toString());
        }
        int discard = -1;
        int fewestLeft = 100;
        int lastTile = -1;
        try {
            // Seven-pairs play: among codes held exactly once (a new code that differs from the
            // next slot), discard the one with the fewest copies left in the wall, stopping early
            // at zero.
            if (pairCount >= 4) {
                for (int i = this.meldCount[seat]; i <= 13; ++i) {
                    if (this.handTiles[i][seat] != lastTile) {
                        lastTile = this.handTiles[i][seat];
                        if (i == 13 || lastTile != this.handTiles[i + 1][seat]) {
                            int left;
                            if ((left = this.countTileInDeck(lastTile)) < fewestLeft) {
                                discard = i;
                                fewestLeft = left;
                            }
                            if (fewestLeft == 0) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // One-suit play: the melds decide the target. pureSuit needs every meld in one
                // suit without honors, mixedSuit allows honors; with no melds the loop does not
                // run, both stay true and the counts decide.
                boolean pureSuit = true;
                boolean mixedSuit = true;
                int suit = this.handTiles[0][seat] / 10;
                for (int i = 0; i < this.meldCount[seat]; ++i) {
                    if (this.handTiles[i][seat] >= 30) {
                        pureSuit = false;
                    } else if (this.handTiles[i][seat] / 10 != suit) {
                        pureSuit = false;
                        mixedSuit = false;
                    }
                }
                // The target suit has the most tiles, ties going to the lower code range. Under 10
                // tiles of it plus honors, no suit is chased; 10 or more with honors but under 10
                // alone allows only the mixed form. 8 in the suit plus 3 honors gives the mixed
                // form.
                if (mixedSuit) {
                    suit = 0;
                    int best = dotsCount;
                    if (dotsCount < bambooCount) {
                        suit = 1;
                        best = bambooCount;
                    }
                    if (best < charactersCount) {
                        suit = 2;
                        best = charactersCount;
                    }
                    if (best + honorsCount < 10) {
                        mixedSuit = false;
                        pureSuit = false;
                    } else if (best < 10) {
                        pureSuit = false;
                    }
                }
                // The mixed form discards the first non-honor tile outside the target suit; the
                // pure form, if still unset, also discards honors.
                if (mixedSuit) {
                    for (int i = this.meldCount[seat]; i <= 13; ++i) {
                        if (this.handTiles[i][seat] < 30 && this.handTiles[i][seat] / 10 != suit) {
                            discard = i;
                            break;
                        }
                    }
                }
                if (pureSuit && discard == -1) {
                    for (int i = this.meldCount[seat]; i <= 13; ++i) {
                        if (this.handTiles[i][seat] / 10 != suit) {
                            discard = i;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            GameController.logError(new StringBuffer().append("AI Da pai Error at 2:  ").append(e).toString());
        }
        try {
            if (discard == -1) {
                // An honor matching neither neighbour is dropped next; the scan starts one past
                // meldCount, so the first concealed tile is not considered.
                for (int i = this.meldCount[seat] + 1; i <= 13; ++i) {
                    if (this.handTiles[i][seat] >= 30 && (i == 13 && this.handTiles[i][seat] != this.handTiles[i - 1][seat] || i < 13 && this.handTiles[i][seat] != this.handTiles[i - 1][seat] && this.handTiles[i][seat] != this.handTiles[i + 1][seat])) {
                        discard = i;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            GameController.logError(new StringBuffer().append("AI Da pai Error at 3:  ").append(e).toString());
        }
        try {
            if (discard == -1) {
                for (int i = this.meldCount[seat]; i < 13; ++i) {
                    // Isolated suit tile: a gap of more than 2 to both neighbours, or to the only
                    // neighbour at the first slot. The scan keeps the last such tile unless it
                    // meets a code ending in 0 or the code 8, where it stops.
                    if (i == this.meldCount[seat] && this.handTiles[i][seat] < this.handTiles[i + 1][seat] - 2 || i > 0 && i == 13 && this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 2 || i > 0 && this.handTiles[i][seat] < this.handTiles[i + 1][seat] - 2 && this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 2) {
                        discard = i;
                        if (this.handTiles[i][seat] % 10 == 0 || this.handTiles[i][seat] == 8) {
                            break;
                        }
                    }
                }
            }
            if (discard == -1) {
                for (int i = this.meldCount[seat]; i < 13; ++i) {
                    // Second pass with a gap of more than 1, so a tile whose neighbours are two
                    // codes away also counts.
                    if (i == this.meldCount[seat] && this.handTiles[i][seat] < this.handTiles[i + 1][seat] - 1 || i == 13 && this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 1 || this.handTiles[i][seat] < this.handTiles[i + 1][seat] - 1 && this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 1) {
                        discard = i;
                        if (this.handTiles[i][seat] % 10 == 0 || this.handTiles[i][seat] == 8) {
                            break;
                        }
                    }
                }
            }
            if (discard == -1) {
                discard = this.findBestDiscardIndex(seat);
            }
        }
        catch (Exception e) {
            discard = -1;
        }
        // Any index outside the hand, including -1 from a failed search, discards the drawn tile
        // in slot 13.
        if (discard < 0 || discard > 13) {
            discard = 13;
        }
        // The tile goes on this seat's pile, slot 13 fills the hole and the 13 tiles are sorted;
        // hasDrawn 0 means the other seat's claims or draw come next.
        this.discardPile[0][seat]++;
        this.discardPile[this.discardPile[0][seat]][seat] = this.handTiles[discard][seat];
        this.handTiles[discard][seat] = this.handTiles[13][seat];
        this.sortHandRange(seat, this.meldCount[seat], 12);
        this.hasDrawn = 0;
    }

    /**
     * Last-resort discard chooser. It first counts isolated pairs, equal codes with a gap of more
     * than 1 on both sides; with two or more it returns the later one so one pair is broken.
     * Otherwise it counts isolated two-tile runs (a, a+1 with gaps) and returns the later one when
     * there are two or more, else -1.
     */
    private int findBestDiscardIndex(int seat) {
        int previous = this.handTiles[this.meldCount[seat]][seat];
        int pairCount = 0;
        int candidate = -1;
        int start = this.meldCount[seat];
        // A pair at the first concealed slot counts but never becomes the candidate.
        if (this.handTiles[start][seat] == this.handTiles[start + 1][seat] && this.handTiles[start][seat] < this.handTiles[start + 2][seat] - 1) {
            pairCount = 1;
        }
        for (int i = start + 1; i <= 11; ++i) {
            if (this.handTiles[i][seat] != previous && this.handTiles[i][seat] == this.handTiles[i + 1][seat] && this.handTiles[i][seat] < this.handTiles[i + 2][seat] - 1 && this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 1) {
                ++pairCount;
                candidate = i;
            }
            previous = this.handTiles[i][seat];
        }
        // Slots 12 and 13 form the last possible pair; its candidate is 13.
        if (this.handTiles[11][seat] < this.handTiles[12][seat] - 1 && this.handTiles[12][seat] == this.handTiles[13][seat]) {
            ++pairCount;
            candidate = 13;
        }
        if (pairCount >= 2) {
            return candidate;
        }
        int runCount = 0;
        if (this.handTiles[start][seat] == this.handTiles[start + 1][seat] - 1 && this.handTiles[start][seat] < this.handTiles[start + 2][seat] - 2) {
            runCount = 1;
        }
        for (int i = start + 1; i <= 11; ++i) {
            if (this.handTiles[i][seat] > this.handTiles[i - 1][seat] + 1 && this.handTiles[i][seat] == this.handTiles[i + 1][seat] - 1 && this.handTiles[i][seat] < this.handTiles[i + 2][seat] - 2) {
                ++runCount;
                candidate = i;
            }
        }
        // A run in slots 12 and 13 gives candidate 12.
        if (this.handTiles[11][seat] < this.handTiles[12][seat] - 1 && this.handTiles[12][seat] == this.handTiles[13][seat] - 1) {
            ++runCount;
            candidate = 12;
        }
        if (runCount >= 2) {
            return candidate;
        }
        return -1;
    }

    /**
     * Paces play without keys. In normal play, while the computer holds the turn or the player
     * still has to draw, every third call runs aiTurn or playerDraw. When a claim is queued, the
     * call that finds waitCounter at 6 carries out pendingAction for pendingSeat, then clears the
     * queue and sets waitCounter to -5 to delay the next step.
     */
    private void updateAutoAction() {
        if (this.playStage == 4 && this.pendingSeat == -1 && (this.currentSeat != 0 || this.hasDrawn != 1)) {
            if (this.waitCounter == 2) {
                if (this.currentSeat != 0) {
                    this.aiTurn();
                } else {
                    this.playerDraw();
                }
                this.waitCounter = 0;
                return;
            }
            ++this.waitCounter;
            return;
        }
        if (this.pendingSeat >= 0) {
            if (this.waitCounter == 6) {
                this.actionIconId = 0;
                int tile = this.discardPile[this.discardPile[0][this.currentSeat]][this.currentSeat];
                // Pong queued by the computer: the discard leaves the discarder's pile, two hand
                // copies are swapped toward the meld slots, the tile displaced from the third slot
                // goes to slot 13, and the three slots take the code. None of the queued actions
                // run while canChow is set; the queue fields are reset below either way.
                if (this.pendingAction == 1 && !this.canChow) {
                    this.discardPile[0][this.currentSeat]--;
                    this.currentSeat = this.pendingSeat;
                    int start = this.meldCount[this.currentSeat];
                    this.handTiles[13][this.currentSeat] = tile;
                    for (int i = start; i <= 12; ++i) {
                        if (this.handTiles[i][this.currentSeat] == tile) {
                            this.handTiles[i][this.currentSeat] = this.handTiles[start][this.currentSeat];
                            break;
                        }
                    }
                    for (int i = this.meldCount[this.currentSeat]; i <= 12; ++i) {
                        if (this.handTiles[i][this.currentSeat] == tile) {
                            this.handTiles[i][this.currentSeat] = this.handTiles[start + 1][this.currentSeat];
                            break;
                        }
                    }
                    this.handTiles[13][this.currentSeat] = this.handTiles[start + 2][this.currentSeat];
                    this.handTiles[start][this.currentSeat] = tile;
                    this.handTiles[start + 1][this.currentSeat] = tile;
                    this.handTiles[start + 2][this.currentSeat] = tile;
                    this.meldCount[this.currentSeat] += 3;
                    this.hasDrawn = 1;
                } else if (this.pendingAction == 2 && !this.canChow) {
                    this.formKongMeld(this.pendingSeat);
                    this.hasDrawn = 0;
                } else if (this.pendingAction == 3 && !this.canChow) {
                    this.formConcealedKong(this.pendingSeat);
                    this.hasDrawn = 0;
                } else if (this.pendingAction == 4 && !this.canChow) {
                    this.formStraightMeld(this.pendingSeat);
                    this.hasDrawn = 1;
                }
                this.pendingSeat = -1;
                this.waitCounter = -5;
                this.playStage = 4;
                this.pendingAction = 0;
                return;
            }
            ++this.waitCounter;
        }
    }

    /**
     * Draws value as digits + 1 fixed-width digits with leading zeros, 11 pixels apart, cutting
     * each 12-pixel glyph from scoreDigitSprite at digit times 12. 345 with digits 3 shows 0345; a
     * negative value shows all zeros since it is below every power of ten.
     */
    private void drawScoreDigits(int value, int digits, int x, int y) {
        int rest = value;
        for (int i = digits; i >= 0; --i) {
            if (rest < MahjongCanvas.powerOfTen(i)) {
                this.controller.drawRegion(x + 11 * (digits - i), y, 12, 12, 0, 0, this.scoreDigitSprite);
            } else {
                this.controller.drawRegion(x + 11 * (digits - i), y, 12, 12, rest / MahjongCanvas.powerOfTen(i) * 12, 0, this.scoreDigitSprite);
                rest -= rest / MahjongCanvas.powerOfTen(i) * MahjongCanvas.powerOfTen(i);
            }
        }
    }

    /**
     * 10 to the exponent by repeated multiplication; exponent 0 gives 1.
     */
    private static int powerOfTen(int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result *= 10;
        }
        return result;
    }

    /**
     * Paints the table background, ground strip, menu label and two portraits. While
     * backgroundImage is null it loads the default ground and two portraits, swallowing any load
     * exception.
     */
    private void drawTable() {
        this.screen.setColor(7254054);
        this.screen.fillRect(0, 150, 240, 170);
        if (this.backgroundImage == null) {
            try {
                this.characterImages = new Image[2];
                this.backgroundImage = Image.createImage("/res/ground.png");
                this.characterImages[0] = Image.createImage("/pic/1.png");
                this.characterImages[1] = Image.createImage("/pic/2.png");
            }
            catch (Exception e) {
            }
        }
        this.controller.drawImageRegion(0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, this.backgroundImage);
        this.controller.drawRegion(0, this.backgroundImage.getHeight() - 4, this.groundSprite.width, this.groundSprite.height, 0, 0, this.groundSprite);
        this.screen.setFont(TextUtil.font);
        this.screen.setColor(163, 75, 0);
        this.screen.drawString("\u83dc \u5355", 5, 320, 36);
        // characterIndex picks the upper portrait; the story sets it to 1, 2 or 7, so
        // characterImages must hold eight entries by then, as drawSecondScene arranges.
        this.screen.drawImage(this.characterImages[this.characterIndex], 240 - this.characterImages[1].getWidth(), this.backgroundImage.getHeight() - 4 - this.characterImages[1].getHeight(), 0);
        this.screen.drawImage(this.characterImages[0], 240 - this.characterImages[0].getWidth(), 320 - this.characterImages[0].getHeight(), 0);
    }

    /**
     * Paints the state 19 menu on black; the second-to-last line is rebuilt each frame with
     * smsCount + 1.
     */
    private void drawSmsMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        MahjongCanvas.smsTexts[MahjongCanvas.smsTexts.length - 2] = new StringBuffer().append(smsCount + 1).append("\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1").toString();
        for (int i = 0; i < MahjongCanvas.smsTexts.length; ++i) {
            this.controller.drawText(MahjongCanvas.smsTexts[i], 120, 10 + this.controller.font.getHeight() * i, 15721956, 9787418, 17, this.controller.font);
        }
        graphics.setColor(16777215);
        graphics.drawString("\u53d1\u9001", 0, 314, 36);
        graphics.drawString("\u8fd4\u56de", 240, 314, 40);
    }

    /**
     * Paints the three preset rows for state 40 with a blinking frame around menuRow. It draws
     * through handTiles, replacing it with a fresh array each frame and copying each row into seat
     * 0; the next deal fills it again.
     */
    private void drawTypeSelect() {
        this.screen.setColor(16751616);
        this.screen.fillRect(0, 0, 240, 320);
        this.screen.setColor(65280);
        this.controller.drawText("\u8bf7\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u724c\u578b", 120, 10, 15721956, 9787418, 17, this.controller.font);
        this.handTiles = new int[14][2];
        for (int row = 0; row < handCount; ++row) {
            int y = 0;
            for (int col = 0; col < 13; ++col) {
                this.handTiles[col][0] = this.dealHands[row][col];
                int x = col * 12 + 4 + 6;
                y = 40 + row * 40;
                if (col < 13 || col == 13 && this.currentSeat == 0 && this.hasDrawn == 1 && !this.drawExhausted) {
                    this.drawTile(this.handTiles[col][0], x, y, false);
                }
            }
            if (this.menuRow == row) {
                // blinkTick runs 1 to 6 and the frame shows on values 3 to 6, four frames out of
                // six.
                if (++blinkTick > 2) {
                    this.screen.setColor(255);
                    this.screen.drawRect(23, y - 1 - 2, 191, 27);
                    this.screen.drawRect(24, y - 2, 191, 25);
                    this.screen.drawRect(25, y + 1 - 2, 191, 23);
                }
                if (blinkTick > 5) {
                    blinkTick = 0;
                }
            }
        }
        // The shortage notice stays until shortageTimer passes 20.
        if (shortageShown) {
            ++shortageTimer;
            if (shortageTimer > 20) {
                shortageTimer = 0;
                shortageShown = false;
            }
            String notice = "\u60a8\u7684\u724c\u578b\u6570\u91cf\u4e0d\u591f";
            String buyHint = "\u8bf7\u8fd4\u56de\"\u8001\u5343\u9986\"\u8d2d\u4e70";
            this.screen.setColor(16777215);
            this.screen.fillRect((240 - this.controller.font.stringWidth(buyHint)) / 2 - 5, 30, this.controller.font.stringWidth(buyHint) + 10, this.controller.font.getHeight() * 2 + 5);
            this.controller.drawText(notice, 120, 32, 15721956, 9787418, 17, this.controller.font);
            this.controller.drawText(buyHint, 120, 32 + this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
        }
        this.screen.setColor(0);
        this.screen.drawString("\u786e\u5b9a", 0, 320, 36);
        this.screen.drawString("\u8fd4\u56de", 240, 320, 40);
    }

    /**
     * Per-frame update and paint. Every state except 17 first paints the table, then its own
     * screen; several states also advance the game here: 8 and 57 keep the automatic turns running
     * behind their menus, 15 ends the deal and 34 polls the worker.
     */
    @Override
    public final void step() {
        // frameTick drives the cursor animation; frameTimer drives the claim flash and the
        // end-screen timing.
        ++this.frameTick;
        ++this.frameTimer;
        // drawEndScreen paints the table itself while the round is still animating.
        if (this.screenState != 17) {
            this.drawTable();
            this.screen.setColor(16751616);
        }
        switch (this.screenState) {
            case 3: {
                this.drawPlayScreen();
                if (this.randomRoll < 3) {
                    this.drawTaunt(this.screen);
                }
                this.drawExchangeHint();
                return;
            }
            case 8: {
                this.drawScoreDigits(SaveData.gold, 6, 50, 306);
                this.updateAutoAction();
                this.drawBoard();
                this.drawTouchFlash();
                this.drawPauseMenu();
                this.screen.setColor(16751616);
                return;
            }
            // Picture screen after spending points; the dots cycle over seven phases. The state is
            // left only through key -7 in onKey.
            case 9: {
                this.screen.setColor(16492108);
                this.screen.fillRect(0, 0, 240, 320);
                this.controller.drawRegion(0, 0, this.menuBackgroundSprite.width, this.menuBackgroundSprite.height, 0, 0, this.menuBackgroundSprite);
                this.controller.drawText("\u786e\u5b9a", 15, 304, 15721956, 9787418, 17, this.controller.font);
                this.controller.drawText("\u8fd4\u56de", 225, 304, 15721956, 9787418, 17, this.controller.font);
                String loadingText = "";
                if (this.loadDotsPhase < 1) {
                    loadingText = "\u56fe\u7247\u52a0\u8f7d\u4e2d .";
                } else if (this.loadDotsPhase < 3) {
                    loadingText = "\u56fe\u7247\u52a0\u8f7d\u4e2d . .";
                } else if (this.loadDotsPhase < 5) {
                    loadingText = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . .";
                } else if (this.loadDotsPhase < 7) {
                    loadingText = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . . .";
                }
                ++this.loadDotsPhase;
                if (this.loadDotsPhase > 6) {
                    this.loadDotsPhase = 0;
                }
                // Once a picture is loaded, the marquee state is reset.
                if (this.backgroundImage != null) {
                    this.scrollPhase = this.baseLevel;
                    this.marqueeX = 176;
                    this.timeoutFlag = false;
                }
                this.screen.setFont(this.controller.font);
                this.screen.setColor(16711680);
                String[] lines = GameController.wrapText(loadingText, 230, this.controller.font);
                for (int i = 0; i < lines.length; ++i) {
                    this.screen.drawString(lines[i], 50, 100, 20);
                }
                return;
            }
            case 11: {
                this.drawTimeoutScreen();
                break;
            }
            case 15: {
                this.drawScoreDigits(SaveData.gold, 6, 50, 306);
                ++this.waitCounter;
                this.drawDealAnimation();
                // After 15 frames the deal ends: playStage goes from 3 to 4, both hands are
                // sorted, the player's kong and win options are checked if the player deals, and
                // the exchange marks are sized to handTiles.
                if (this.waitCounter < 15) break;
                ++this.playStage;
                this.waitCounter = 0;
                this.sortHandRange(0, this.meldCount[0], 12);
                this.sortHandRange(1, this.meldCount[1], 12);
                if (this.currentSeat == 0) {
                    this.canKong = this.hasKongInHand();
                    this.canHu = this.canWinHand();
                }
                this.frameTimer = 20;
                this.lastTouchTime = 0L;
                this.screenState = 3;
                this.selectedMask = new byte[this.handTiles.length];
                for (int i = 0; i < this.selectedMask.length; ++i) {
                    this.selectedMask[i] = 0;
                }
                return;
            }
            case 17: {
                this.drawEndScreen();
                return;
            }
            case 19: {
                this.drawSmsMenu(this.screen);
                return;
            }
            case 33: {
                MahjongCanvas.drawBetBackground(this.screen);
                return;
            }
            case 34: {
                MahjongCanvas.drawSending(this.screen);
                // -2 from the worker returns to the menu; 1 stores the new count and starts a
                // round once it reaches three.
                if (loadStatus == -2) {
                    this.screenState = 19;
                    return;
                }
                if (loadStatus != 1) break;
                SaveData.initStore();
                SaveData.loadSettings();
                SaveData.language = (byte)smsCount;
                SaveData.saveSettings();
                SaveData.closeStore();
                if (smsCount >= 3) {
                    loadStatus = -1;
                    this.startRound();
                    return;
                }
                this.screenState = 19;
                return;
            }
            // Asks whether to spend a double item for this round; the warning shows until
            // toastTick passes 30.
            case 39: {
                this.screen.setColor(16751616);
                this.screen.fillRect(0, 0, 240, 320);
                this.screen.setColor(65280);
                this.controller.drawText("\u662f\u5426\u4f7f\u7528\u7ffb\u500d\u9053\u5177?", 120, 30, 15721956, 9787418, 17, this.controller.font);
                this.controller.drawText("\u5b83\u53ef\u4ee5\u8ba9\u4f60\u80e1\u724c\u540e", 120, 30 + this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
                this.controller.drawText("\u7684\u79ef\u5206\u7ffb\u500d", 120, 30 + this.controller.font.getHeight() * 2, 15721956, 9787418, 17, this.controller.font);
                if (noDoubleWarning) {
                    this.drawNotice(new String[]{"\u60a8\u7684\u7ffb\u500d\u9053\u5177\u4e0d\u8db3", "\u8bf7\u5230\"\u8001\u5343\u9986\"\u8d2d\u4e70"});
                    ++toastTick;
                    if (toastTick > 30) {
                        toastTick = 0;
                        noDoubleWarning = false;
                    }
                }
                this.controller.drawText("\u4f7f\u7528", 0, 320, 15721956, 9787418, 36, this.controller.font);
                this.controller.drawText("\u8df3\u8fc7", 240, 320, 15721956, 9787418, 40, this.controller.font);
                return;
            }
            case 40: {
                this.drawTypeSelect();
                return;
            }
            case 51: {
                this.drawBetScreen(this.screen);
                return;
            }
            case 52: {
                this.drawDialogBox(this.screen);
                return;
            }
            case 53: {
                this.drawSecondScene(this.screen);
                this.drawDialogLine(this.screen, this.pageIndex);
                return;
            }
            case 54: {
                this.drawCharacterScene(this.screen);
                this.drawDialogLine(this.screen, this.pageIndex);
                return;
            }
            case 55: {
                this.drawOpeningPictures(this.screen);
                this.drawDialogLine(this.screen, this.pageIndex);
                return;
            }
            case 56: {
                this.drawStoryText(this.screen);
                return;
            }
            case 57: {
                this.drawScoreDigits(SaveData.gold, 6, 50, 306);
                this.updateAutoAction();
                this.drawBoard();
                this.drawTouchFlash();
                this.drawItemMenu();
                this.screen.setColor(16751616);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Timed screen for state 11. timeoutTick gains 3 per frame; past 700, about 234 frames, a new
     * round starts on its own with timeoutFlag set. The first five frames draw nothing, then the
     * picture and a marquee moving 4 pixels per frame with its width estimated at 20 pixels per
     * character.
     */
    private void drawTimeoutScreen() {
        this.timeoutTick += 3;
        if (this.timeoutTick > 700) {
            this.advanceRoundIndex();
            this.startRound();
            this.timeoutFlag = true;
            this.timeoutTick = 0;
            ++this.timeoutCount;
        }
        if (this.timeoutTick < 15) {
            return;
        }
        this.screen.setColor(255, 0, 0);
        this.screen.fillRect(0, 0, 240, 320);
        this.screen.drawImage(this.backgroundImage, 120, 0, 17);
        int width = this.marqueeText.toString().length() * 20;
        this.screen.setColor(255, 255, 255);
        if (this.marqueeX > -width) {
            this.marqueeX -= 4;
            this.screen.drawString(this.marqueeText.toString(), this.marqueeX, 2, 20);
        } else {
            this.marqueeX = 176;
            this.scrollPhase = (byte)(this.scrollPhase - 1);
        }
        this.controller.drawText("\u7ee7\u7eed", 17, 300, 15721956, 9787418, 17, this.controller.font);
    }

    /**
     * Plays the last moments of the board, then the result. While frameTimer is at or below the
     * limit it paints the table and board, still running updateAutoAction; after that,
     * drawResultScreen runs each frame with endOfRound true unless the player won.
     */
    private void drawEndScreen() {
        int limit = 50;
        if (this.winnerSeat == 1) {
            limit = 35;
        }
        // frameTimer also advances in step, so it gains 2 per frame here. From 20 the
        // result shows after 16 frames, or after 9 when the opponent won.
        if (this.frameTimer > limit) {
            if (this.winnerSeat != 0) {
                endOfRound = true;
                this.drawResultScreen(this.screen, true);
                return;
            }
            endOfRound = false;
            this.drawResultScreen(this.screen, true);
            return;
        }
        this.drawTable();
        this.updateAutoAction();
        this.drawBoard();
        this.drawTouchFlash();
        if (this.actionIconId != 0) {
            this.drawActionBadge();
        }
        ++this.frameTimer;
    }

    /**
     * Main play frame: gold, automatic turns, board and claim flash, then the win hand-off to the
     * result screen, the exhausted-wall banner, the bottom marquee and any item notices.
     */
    private void drawPlayScreen() {
        this.drawScoreDigits(SaveData.gold, 6, 50, 306);
        this.updateAutoAction();
        this.drawBoard();
        this.drawTouchFlash();
        // The first condition adds nothing; this runs only at playStage 30.
        if (this.playStage >= 20 && this.playStage == 30) {
            this.drawHandTiles();
            // A discard win shows badge 4 for winBadgeFrames frames. Both branches reset frameTimer
            // to 20 for the result screen's timing.
            if (this.pendingWin) {
                if (this.winBadgeFrames > 0) {
                    this.actionIconId = 4;
                    this.winBadgeFrames = (byte)(this.winBadgeFrames - 1);
                } else {
                    this.actionIconId = 0;
                    this.frameTimer = 20;
                    this.screenState = 17;
                }
            } else {
                this.actionIconId = 0;
                this.frameTimer = 20;
                this.screenState = 17;
            }
        }
        if (this.actionIconId != 0) {
            this.drawActionBadge();
        }
        // A drawn-out wall sets playStage 100, which onKey and handlePlayKey treat as round over,
        // and clears winnerSeat so the dealer keeps the seat.
        if (this.drawExhausted) {
            this.playStage = 100;
            this.drawWinBanner();
            this.winnerSeat = -1;
        }
        this.screen.setColor(0);
        // Marquee width is estimated at 20 pixels per character; it moves 3 pixels per frame and
        // restarts at 176.
        int width = this.messageBuffer.toString().length() * 20;
        if (this.marqueeX > -width) {
            this.marqueeX -= 3;
            this.screen.drawString(this.messageBuffer.toString(), this.marqueeX, 291, 20);
        } else {
            this.marqueeX = 176;
            this.scrollPhase = (byte)(this.scrollPhase - 1);
        }
        this.screen.setClip(0, 0, 240, 320);
        if (noSkillWarning) {
            this.drawNotice(new String[]{"\u60a8\u7684\u6413\u724c\u9ad8\u624b\u6280\u80fd\u4e0d\u8db3", "\u8bf7\u8fd4\u56de\"\u5343\u738b\u4e4b\u738b\"\u8d2d\u4e70"});
            ++toastTick;
            if (toastTick > 30) {
                toastTick = 0;
                noSkillWarning = false;
            }
        }
        if (noTrickWarning) {
            this.drawNotice(new String[]{"\u60a8\u7684\u5077\u5929\u6362\u65e5\u6280\u80fd\u4e0d\u8db3", "\u8bf7\u8fd4\u56de\"\u5343\u738b\u4e4b\u738b\"\u8d2d\u4e70", "\u4f7f\u7528\u6280\u80fd\u5931\u8d25"});
            ++toastTick;
            if (toastTick > 30) {
                toastTick = 0;
                noTrickWarning = false;
            }
        }
        if (noDoubleWarning) {
            this.drawNotice(new String[]{"\u60a8\u7684\u7ffb\u500d\u9053\u5177\u4e0d\u8db3", "\u8bf7\u5230\"\u8001\u5343\u9986\"\u8d2d\u4e70"});
            ++toastTick;
            if (toastTick > 30) {
                toastTick = 0;
                noDoubleWarning = false;
            }
        }
    }

    /**
     * White box sized to the first line's width and two lines' height, with each line centred from
     * y 45 down.
     */
    private void drawNotice(String[] lines) {
        this.screen.setColor(16777215);
        this.screen.fillRect((240 - this.controller.font.stringWidth(lines[0])) / 2 - 5, 40, this.controller.font.stringWidth(lines[0]) + 10, this.controller.font.getHeight() * 2 + 10);
        for (int i = 0; i < lines.length; ++i) {
            this.controller.drawText(lines[i], 120, 45 + this.controller.font.getHeight() * i, 15721956, 9787418, 17, this.controller.font);
        }
    }

    /**
     * Overlay for the item modes: the exchange prompt box with its border shown on 4 of every 6
     * frames, the marking instructions with the count while exchangeMode is on, or otherwise the
     * pick instructions.
     */
    private void drawExchangeHint() {
        if (exchangePrompt) {
            this.screen.setFont(this.controller.font);
            this.screen.setClip(0, 0, 240, 320);
            String[] lines = new String[]{"\u4f7f\u7528\u4e86\u6362\u724c\u9053\u5177\u53ef\u4ee5", "\u6700\u591a\u53ef\u66f4\u63625\u5f20\u724c"};
            int width = this.controller.font.stringWidth(lines[0]);
            this.screen.setColor(16777215);
            this.screen.fillRect(120 - (width >> 1) - 10, 80, width + 20, this.controller.font.getHeight() * 3 + 10);
            ++toastFrame;
            if (toastFrame < 5) {
                this.screen.setColor(6313128);
                this.screen.drawRect(120 - (width >> 1) - 10, 80, width + 20 + 2, this.controller.font.getHeight() * 3 + 10 + 2);
                this.screen.drawRect(120 - (width >> 1) - 10, 80, width + 20 + 3, this.controller.font.getHeight() * 3 + 10 + 3);
                this.screen.setColor(65280);
                this.screen.drawRect(120 - (width >> 1) - 10, 80, width + 20, this.controller.font.getHeight() * 3 + 10);
                this.screen.drawRect(120 - (width >> 1) - 10 - 1, 79, width + 20 + 2, this.controller.font.getHeight() * 3 + 10 + 2);
            }
            if (toastFrame >= 6) {
                toastFrame = 0;
            }
            this.controller.drawText(lines[0], 120, 83, 15721956, 9787418, 17, this.controller.font);
            this.controller.drawText(lines[1], 120, 83 + this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
            this.controller.drawText("\u6362\u724c", 120 - (width >> 1) - 5, 80 + this.controller.font.getHeight() * 3 + 10, 15721956, 9787418, 36, this.controller.font);
            this.controller.drawText("\u4e0d\u6362", 120 + (width >> 1) + 10, 80 + this.controller.font.getHeight() * 3 + 10, 15721956, 9787418, 40, this.controller.font);
        }
        if (exchangeMode) {
            if (this.selectedTileCount < 5) {
                this.controller.drawText("\u8bf7\u6309\u4e0b\u65b9\u5411\u952e\u9009\u62e9", 120, 160 - this.controller.font.getHeight() * 2, 15721956, 9787418, 17, this.controller.font);
                this.controller.drawText(new StringBuffer().append("\u66f4\u6362\u7684\u724c,\u5df2\u9009\u62e9").append(this.selectedTileCount).append("\u5f20").toString(), 120, 160 - this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
            } else {
                this.controller.drawText(new StringBuffer().append("\u5df2\u7ecf\u9009\u62e9").append(this.selectedTileCount).append("\u5f20").toString(), 120, 160 - this.controller.font.getHeight() * 2, 15721956, 9787418, 17, this.controller.font);
                this.controller.drawText("\u8bf7\u6309\u786e\u5b9a\u952e\u6362\u724c", 120, 160 - this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
            }
            return;
        }
        if (pickMode) {
            this.controller.drawText("\u8bf7\u6309\u65b9\u5411\u952e\u9009\u62e9\u9700", 120, 160 - this.controller.font.getHeight() * 2, 15721956, 9787418, 17, this.controller.font);
            this.controller.drawText("\u8981\u7684\u724c,\u8fd4\u56de\u952e\u53d6\u6d88", 120, 160 - this.controller.font.getHeight(), 15721956, 9787418, 17, this.controller.font);
        }
    }

    /**
     * Reveals the player's tiles four at a time every three frames: waitCounter 0 to 2 shows 4, 3
     * to 5 shows 8, 6 to 8 shows 12 and 9 onward all 13, with one computer tile back drawn per
     * revealed slot from right to left.
     */
    private void drawDealAnimation() {
        int count = Math.min((this.waitCounter / 3 + 1) * 4, 14);
        for (int i = 0; i < count; ++i) {
            if (i < 13) {
                this.drawTile(this.handTiles[i][0], i * 12, 200, false);
            }
            int x = i == 13 ? 80 : 190 - i * 12;
            if (i >= 13) continue;
            this.controller.drawRegion(x, 150, 240, 21, 84, 63, this.tileImage);
        }
    }

    /**
     * Draws one hand tile: a back plus the face cut from tileImage at column code % 10 and row
     * code / 10, or a larger face from numberSprite with the highlight frame when selected. An
     * out-of-range code such as -1 from an empty wall sets drawExhausted and draws nothing.
     */
    private void drawTile(int tile, int x, int y, boolean highlighted) {
        int row = tile / 10;
        int column = tile % 10;
        if (tile < 0 || tile > 36 || tile == 9 || tile == 19 || tile == 29) {
            this.drawExhausted = true;
            return;
        }
        if (highlighted) {
            this.controller.drawRegion(x + 2 + 30, y, 16, 23, 16 * column, 23 * row, this.numberSprite);
            this.controller.drawRegion(x + 30, y - 1, this.highlightSprite.width, this.highlightSprite.height, 0, 0, this.highlightSprite);
            return;
        }
        this.controller.drawRegion(x + 30, y, this.tileSprite.width, this.tileSprite.height, 0, 0, this.tileSprite);
        this.controller.drawRegion(x + 30, y, 12, 21, 12 * column, 21 * row, this.tileImage);
    }

    /**
     * Draws a small meld or discard tile, upright for orientation 0 (player side) or through
     * drawRegionTransformed with 4 for orientation 2 (computer side); other orientations draw
     * nothing. Invalid codes set drawExhausted as in drawTile.
     */
    private void drawSmallTile(int tile, int x, int y, int orientation) {
        int row = tile / 10;
        int column = tile % 10;
        if (tile < 0 || tile > 36 || tile == 9 || tile == 19 || tile == 29) {
            this.drawExhausted = true;
            return;
        }
        if (orientation == 0) {
            this.controller.drawRegion(x + 10, y + 60, this.sideTileSprite.width, this.sideTileSprite.height, 0, 0, this.sideTileSprite);
            this.controller.drawRegion(x + 10, y + 54, 12, 21, 12 * column, 21 * row, this.tileImage);
        } else if (orientation == 2) {
            this.controller.drawRegion(x + 30, y, this.sideTileSprite.width, this.sideTileSprite.height, 0, 0, this.sideTileSprite);
            this.controller.drawRegionTransformed(x + 30, y, 12, 21, 12 * column, 21 * row, this.tileImage, 4);
        }
    }

    /**
     * Centres the banner; subtraction binds tighter than >>, so x is (240 - width) / 2.
     */
    private void drawWinBanner() {
        this.controller.drawRegion(240 - this.winBannerSprite.width >> 1, 320 - this.winBannerSprite.height >> 1, this.winBannerSprite.width, this.winBannerSprite.height, 0, 0, this.winBannerSprite);
    }

    /**
     * Paints both hands, both meld areas and both discard piles from handTiles and discardPile,
     * plus the pick-mode suit labels.
     */
    private void drawHandTiles() {
        int cursorX = 0;
        int cursorY = 0;
        boolean markFirst = true;
        boolean markSecond = true;
        for (int i = this.meldCount[0]; i < 14; ++i) {
            // Tiles after the cursor shift 8 pixels right to set the selected tile apart; the
            // selected or marked tile is raised 5 pixels.
            int x = i <= this.selectedIndex ? i * 12 : i * 12 + 8;
            if (i == this.selectedIndex) {
                cursorX = x;
            }
            int y;
            cursorY = y = i == this.selectedIndex && this.currentSeat == 0 || this.selectedMask[i] == 1 ? 195 : 200;
            // Slot 13 is drawn only while the player has drawn and the wall is not exhausted.
            if (i < 13 || i == 13 && this.currentSeat == 0 && this.hasDrawn == 1 && !this.drawExhausted) {
                if (this.selectedMask[i] == 1) {
                    this.controller.drawRegion(x + 30, 285, 12, 21, 96, 63, this.tileImage);
                } else {
                    this.drawTile(this.handTiles[i][0], x - 20, y + 75, i == this.selectedIndex && this.currentSeat == 0);
                }
                // During a chow choice the first hand tiles matching the two chosen codes get an
                // outline.
                if (this.chowChoice > 0 && markFirst && this.chowOptions[this.chowChoice] == this.handTiles[i][0]) {
                    this.screen.setColor(4783872);
                    this.screen.drawRect(x + 9, 275, 12, 21);
                    markFirst = false;
                }
                if (this.chowChoice > 0 && markSecond && this.chowOptions[this.chowChoice + 1] == this.handTiles[i][0]) {
                    this.screen.setColor(4783872);
                    this.screen.drawRect(x + 9, 275, 12, 21);
                    markSecond = false;
                }
            }
        }
        for (int i = this.meldCount[1]; i < 14; ++i) {
            int x = i == 13 ? 2 : 160 - i * 12;
            if (i < 13 || i == 13 && this.currentSeat == 1 && this.hasDrawn == 1) {
                // The computer's concealed tiles show as backs unless it won.
                if (this.winnerSeat != 1) {
                    this.controller.drawRegion(x + 30, 100, 12, 21, 84, 63, this.tileImage);
                } else {
                    this.drawSmallTile(this.handTiles[i][1], x, 120, 2);
                }
            }
        }
        // Player melds: -1 draws a back, -10 draws the group's code twice to show the fourth tile,
        // -11 draws a back plus the previous slot's code.
        for (int i = 0; i < this.meldCount[0]; ++i) {
            if (this.handTiles[i][0] == -1) {
                this.controller.drawRegion(i * 12 + 10, 253, 12, 21, 96, 63, this.tileImage);
            } else if (this.handTiles[i][0] == -10) {
                this.drawSmallTile(this.handTiles[i - 1][0], i * 12, 193, 0);
                this.drawSmallTile(this.handTiles[i - 1][0], i * 12, 191, 0);
            } else if (this.handTiles[i][0] == -11) {
                this.controller.drawRegion(i * 12 + 10, 253, 12, 21, 96, 63, this.tileImage);
                this.drawSmallTile(this.handTiles[i - 1][0], i * 12 - 12, 191, 0);
            } else {
                this.drawSmallTile(this.handTiles[i][0], i * 12, 193, 0);
            }
        }
        // Computer melds use the same markers, placed leftward from x 162; the slot just before a
        // -11 also shows a back.
        for (int i = 0; i < this.meldCount[1]; ++i) {
            if (this.handTiles[i][1] == -1) {
                this.controller.drawRegion(162 - i * 12 + 6, 125, 12, 21, 96, 63, this.tileImage);
            } else if (this.handTiles[i][1] == -10) {
                this.drawSmallTile(this.handTiles[i - 1][1], 162 - i * 12, 125, 2);
                this.drawSmallTile(this.handTiles[i - 1][1], 162 - i * 12, 118, 2);
            } else if (this.handTiles[i][1] == -11) {
                this.controller.drawRegion(162 - i * 12 + 54, 125, 12, 21, 96, 63, this.tileImage);
                this.controller.drawRegion(162 - i * 12 + 42, 123, 12, 21, 96, 63, this.tileImage);
            } else if (i + 1 < this.meldCount[1] && this.handTiles[i + 1][1] == -11) {
                this.controller.drawRegion(162 - i * 12 + 30, 125, 12, 21, 96, 63, this.tileImage);
            } else {
                this.drawSmallTile(this.handTiles[i][1], 162 - i * 12, 125, 2);
            }
        }
        // Discards fill rows of 14: entries 1 to 14 on the first row, 15 to 28 on the next, and 29
        // onward on a third.
        for (int i = this.discardPile[0][0]; i > 0; --i) {
            int x = i * 12 - 9;
            int y = 170;
            if (i > 28) {
                x = (i - 28) * 12;
                y = 100;
            } else if (i > 14) {
                x = (i - 14) * 12 - 9;
                y = 148;
            }
            this.drawSmallTile(this.discardPile[i][0], x, y, 0);
        }
        for (int i = this.discardPile[0][1]; i > 0; --i) {
            int x = 174 - i * 12;
            int y = 27;
            if (i > 28) {
                x = 174 - (i - 28) * 12;
                y = 75;
            } else if (i > 14) {
                x = 174 - (i - 14) * 12;
                y = 50;
            }
            this.drawSmallTile(this.discardPile[i][1], x, y + 130, 2);
            // The computer's newest discard is outlined while a claim on it is offered.
            if ((this.canKong || this.canPong || this.canHu || this.canChow) && this.currentSeat == 1 && i == this.discardPile[0][1]) {
                this.screen.setColor(4783872);
                this.screen.drawRect(x + 30, y + 130, 12, 21);
            }
        }
        // Suit labels stack upward beside the cursor, with the active suitFilter in red.
        if (pickMode) {
            for (int i = 0; i < suitNames.length; ++i) {
                if (i == suitFilter) {
                    this.screen.setColor(16711680);
                } else {
                    this.screen.setColor(4783872);
                }
                this.screen.drawString(suitNames[i], cursorX + 5, cursorY - this.controller.font.getHeight() * i + 40, 36);
            }
        }
    }

    /**
     * Claim bar: the selected action is drawn from its own offset in callIconSprite (pass is wider
     * at 24 pixels), and each other offered action appears as a small icon.
     */
    private void drawActionIcons() {
        this.controller.drawRegion(120, 235, this.callIconSprite.width, 23, 0, 15, this.callIconSprite);
        int offset = 0;
        int width = 13;
        switch (this.selectedAction) {
            case 1:
                offset = 88;
                width = 24;
                break;
            case 2:
                offset = 9;
                break;
            case 3:
                offset = 27;
                break;
            case 4:
                offset = 44;
                break;
            case 5:
                offset = 63;
                break;
            default:
                break;
        }
        if (this.canKong && this.selectedAction != 4) {
            this.controller.drawRegion(164, 240, 13, 13, 44, 38, this.callIconSprite);
        }
        if (this.canHu && this.selectedAction != 5) {
            this.controller.drawRegion(183, 240, 13, 13, 63, 38, this.callIconSprite);
        }
        if (this.canPong && this.selectedAction != 3) {
            this.controller.drawRegion(147, 240, 13, 13, 27, 38, this.callIconSprite);
        }
        if (this.canChow && this.selectedAction != 2) {
            this.controller.drawRegion(129, 240, 13, 13, 9, 38, this.callIconSprite);
        }
        this.controller.drawRegion(120 + offset, 240, width, 13, offset, 1, this.callIconSprite);
    }

    /**
     * Shows the claim animation for 10 frameTimer ticks after lastTouchTime, shaken by a small
     * random offset, except when the computer won.
     */
    private void drawTouchFlash() {
        if (this.winnerSeat != 1 && this.frameTimer - this.lastTouchTime <= 10L) {
            this.controller.drawRegion(97 + this.controller.randomInt(0, 2), 160 + this.controller.randomInt(0, 2), 46, this.actionIconSprite.height, this.animFrame * 46, 0, this.actionIconSprite);
        }
    }

    /**
     * Maps actionIconId to a frame of actionIconSprite: 1 to 3 use frames 0 to 2, 4 frame 4, and 5
     * frame 5 at width 87; the badge shakes by a small random offset.
     */
    private void drawActionBadge() {
        int frame = 0;
        int width = 46;
        if (this.actionIconId == 1) {
            frame = 0;
        } else if (this.actionIconId == 2) {
            frame = 1;
        } else if (this.actionIconId == 3) {
            frame = 2;
        } else if (this.actionIconId == 4) {
            frame = 4;
        } else if (this.actionIconId == 5) {
            frame = 5;
            width = 87;
        }
        this.controller.drawRegion(7 + this.controller.randomInt(0, 2), 7 + this.controller.randomInt(0, 2), width, this.actionIconSprite.height, frame * 46, 0, this.actionIconSprite);
    }

    /**
     * Draws itemMenuCount buttons, the animated cursor and the labels; the four-entry labels carry
     * the stored item counts.
     */
    private void drawItemMenu() {
        int x = (240 - this.menuButtonSprite.width) / 2;
        int y = (320 - this.menuButtonSprite.height * 2 + 1) / 2 - 20;
        int width = this.menuButtonSprite.width;
        int height = this.menuButtonSprite.height * 2 - 1;
        for (int i = 0; i < this.itemMenuCount; ++i) {
            this.controller.drawRegion(x, y + this.menuButtonSprite.height * i, width, height, 0, 0, this.menuButtonSprite);
        }
        // Cursor y steps by half the button height per row. The animation uses frameTick mod 3.
        this.controller.drawRegion(32, 115 + height / 2 * this.itemMenuCursor + 6, 26, 22, this.frameTick % 3 * 26, 0, this.cursorSprite);
        this.screen.setFont(TextUtil.font);
        this.screen.setColor(163, 75, 0);
        if (this.itemMenuCount == 4) {
            this.screen.drawString("\u8fd4\u56de\u6e38\u620f", 120 - this.controller.font.stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, y + 2, 20);
            this.screen.drawString(new StringBuffer().append("\u5077\u5929\u6362\u65e5X").append(String.valueOf(SaveData.exchangeItems)).toString(), 120 - this.controller.font.stringWidth("\u4f7f\u7528\u5343\u672fX") / 2, y + 27, 20);
            this.screen.drawString(new StringBuffer().append("\u6413\u724c\u9ad8\u624bX").append(String.valueOf(SaveData.pickItems)).toString(), 120 - this.controller.font.stringWidth("\u9000\u51fa\u6e38\u620fX") / 2, y + 52, 20);
            this.screen.drawString(new StringBuffer().append("\u7ffb\u500dX").append(String.valueOf(SaveData.doubleItems)).toString(), 120 - this.controller.font.stringWidth("\u9000\u51fa\u6e38\u620fX") / 2, y + 77, 20);
        } else if (this.itemMenuCount == 2) {
            this.screen.drawString("\u8fd4\u56de\u6e38\u620f", 120 - this.controller.font.stringWidth("\u8fd4\u56de\u6e38\u620f") / 2, y + 2, 20);
            this.screen.drawString(new StringBuffer().append("\u6413\u724c\u9ad8\u624bX").append(String.valueOf(SaveData.pickItems)).toString(), 120 - this.controller.font.stringWidth("\u9000\u51fa\u6e38\u620f") / 2, y + 27, 20);
        }
    }

    /**
     * Pause menu with three buttons and the animated cursor; labels are placed by y, y + 2 for row
     * 0, y + 27 for row 1 and y + 52 for row 2, so their drawing order differs from the row order.
     */
    private void drawPauseMenu() {
        int x = (240 - this.menuButtonSprite.width) / 2;
        int y = (320 - this.menuButtonSprite.height * 2 + 1) / 2 - 20;
        int width = this.menuButtonSprite.width;
        int height = this.menuButtonSprite.height * 2 - 1;
        for (int i = 0; i < 3; ++i) {
            this.controller.drawRegion(x, y + this.menuButtonSprite.height * i, width, height, 0, 0, this.menuButtonSprite);
        }
        this.controller.drawRegion(32, 115 + height / 2 * this.pauseCursor + 6, 26, 22, this.frameTick % 3 * 26, 0, this.cursorSprite);
        this.screen.setFont(TextUtil.font);
        this.screen.setColor(163, 75, 0);
        this.screen.drawString("\u7ee7\u7eed\u6e38\u620f", 120 - this.controller.font.stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, y + 2, 20);
        this.screen.drawString("\u4f7f\u7528\u5343\u672f", 120 - this.controller.font.stringWidth("\u4f7f\u7528\u5343\u672f") / 2, y + 52, 20);
        this.screen.drawString("\u9000\u51fa\u6e38\u620f", 120 - this.controller.font.stringWidth("\u9000\u51fa\u6e38\u620f") / 2, y + 27, 20);
    }

    /**
     * Paints the hands. The first paint after a win (playStage 20) clears drawExhausted and moves
     * to 30, which lets drawPlayScreen hand off to the result screen. The claim bar shows only
     * before a win.
     */
    private void drawBoard() {
        if (this.playStage == 20) {
            this.drawExhausted = false;
            this.drawHandTiles();
            this.playStage = 30;
        } else {
            this.drawHandTiles();
        }
        if ((this.canKong || this.canHu || this.canPong || this.canChow) && this.playStage < 20) {
            this.drawActionIcons();
        }
    }

    /**
     * Seven pairs with no melds: after sorting all 14 slots, slots (0,1), (2,3) up to (12,13) must
     * each match, so four copies of a code pass as two pairs. Sorts in place and sets allPairs.
     */
    private boolean isAllPairs(int seat) {
        if (this.meldCount[seat] > 0) {
            return false;
        }
        this.sortHandRange(seat, 0, 13);
        for (int i = 0; i < 13; i += 2) {
            if (this.handTiles[i][seat] != this.handTiles[i + 1][seat]) {
                return false;
            }
        }
        this.allPairs = true;
        return true;
    }

    /**
     * Needs each of the 13 listed codes at least once and exactly one of them twice, with no
     * melds; with 14 tiles over 13 codes a triple leaves some code missing, so it fails too. Sets
     * thirteenOrphans and clears five specialFlags entries.
     */
    private boolean isThirteenOrphans(int seat) {
        if (this.meldCount[seat] > 0) {
            return false;
        }
        this.sortHandRange(seat, 0, 13);
        boolean hasPair = false;
        int[] orphans = new int[]{0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36};
        for (int i = 0; i < 13; ++i) {
            int count;
            if ((count = this.countTilesInRange(seat, orphans[i], 0, 13)) == 0) {
                return false;
            }
            if (count == 2) {
                if (hasPair) {
                    return false;
                }
                hasPair = true;
            }
        }
        if (!hasPair) {
            return false;
        }
        this.thirteenOrphans = true;
        this.specialFlags[51] = false;
        this.specialFlags[56] = false;
        this.specialFlags[79] = false;
        this.specialFlags[62] = false;
        this.specialFlags[55] = false;
        return hasPair;
    }

    // recursively splits the hand from 'start' into one pair and sets, recording them in winLayout
    private boolean canFormMelds(int seat, int start, boolean pairFound) {
        // Sorted first, since the chow branch below leaves the hand out of order. From slot start
        // it tries the pair (if not yet found), a pung, then a chow from the lowest tile,
        // backtracking when a branch fails; winLayout is written on the way back. Sets land at
        // their own slots before the pair is found and two slots earlier after it, so with the
        // pair first and meldCount 0, sets fill 0 to 11 and the pair 12 and 13.
        this.sortHandRange(seat, start, 13);
        // If the pair uses the last two slots the hand is complete; otherwise the rest must split
        // into sets.
        if (!pairFound && this.handTiles[start][seat] == this.handTiles[start + 1][seat]) {
            if (start + 2 == 14) {
                this.winLayout[12] = this.handTiles[start][seat];
                this.winLayout[13] = this.handTiles[start][seat];
                return true;
            }
            if (this.canFormMelds(seat, start + 2, true)) {
                this.winLayout[12] = this.handTiles[start][seat];
                this.winLayout[13] = this.handTiles[start][seat];
                return true;
            }
        }
        // Pung of three equal codes at start.
        if (start + 3 < 15 && this.handTiles[start][seat] == this.handTiles[start + 1][seat] && this.handTiles[start][seat] == this.handTiles[start + 2][seat]) {
            if (start + 3 == 14) {
                int tile = this.handTiles[start][seat];
                this.winLayout[11] = tile;
                this.winLayout[10] = tile;
                this.winLayout[9] = tile;
                return true;
            }
            if (this.canFormMelds(seat, start + 3, pairFound)) {
                int tile = this.handTiles[start][seat];
                if (pairFound) {
                    this.winLayout[start] = tile;
                    this.winLayout[start - 1] = tile;
                    this.winLayout[start - 2] = tile;
                } else {
                    this.winLayout[start + 2] = tile;
                    this.winLayout[start + 1] = tile;
                    this.winLayout[start] = tile;
                }
                return true;
            }
        }
        // Chow for suit codes: the second and third tiles are swapped into start+1 and start+2
        // before recursing. With 2, 3, 3, 4 from start, the 3 at start+1 stays and the 4 is
        // swapped in from start+3.
        if (this.handTiles[start][seat] < 30) {
            int second = this.findTileInRange(seat, this.handTiles[start][seat] + 1, start + 1, 13);
            int third = this.findTileInRange(seat, this.handTiles[start][seat] + 2, start + 1, 13);
            if (second != -1 && third != -1) {
                if (start + 3 == 14) {
                    this.winLayout[9] = this.handTiles[start][seat];
                    this.winLayout[10] = this.handTiles[start][seat] + 1;
                    this.winLayout[11] = this.handTiles[start][seat] + 2;
                    return true;
                }
                if (start + 3 < 15) {
                    this.handTiles[second][seat] = this.handTiles[start + 1][seat];
                    this.handTiles[start + 1][seat] = this.handTiles[start][seat] + 1;
                    this.handTiles[third][seat] = this.handTiles[start + 2][seat];
                    this.handTiles[start + 2][seat] = this.handTiles[start][seat] + 2;
                    if (this.canFormMelds(seat, start + 3, pairFound)) {
                        if (pairFound) {
                            this.winLayout[start - 2] = this.handTiles[start][seat];
                            this.winLayout[start - 1] = this.handTiles[start][seat] + 1;
                            this.winLayout[start] = this.handTiles[start][seat] + 2;
                        } else {
                            this.winLayout[start] = this.handTiles[start][seat];
                            this.winLayout[start + 1] = this.handTiles[start][seat] + 1;
                            this.winLayout[start + 2] = this.handTiles[start][seat] + 2;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns up to four distinct codes of equal triples in winLayout slots 0 to 11, padded with
     * -1; the inner loop stops at a match so a repeated pung is listed once. Two pungs of 5 and
     * one of 31 give {5, 31, -1, -1}.
     */
    public final int[] findPungs() {
        int[] result = new int[]{-1, -1, -1, -1};
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (this.winLayout[i] == this.winLayout[i + 1] && this.winLayout[i + 1] == this.winLayout[i + 2]) {
                int j = 0;
                while (this.winLayout[i] != result[j] && ++j < count) {
                }
                if (j >= count) {
                    result[count++] = this.winLayout[i];
                }
            }
        }
        return result;
    }

    /**
     * Lists the lowest code of each suit run in winLayout slots 0 to 11, in order, padded with -1;
     * repeated runs are listed each time.
     */
    public final int[] findChows() {
        int[] result = new int[]{-1, -1, -1, -1};
        int count = 0;
        for (int i = 0; i < 12; i += 3) {
            if (this.winLayout[i] == this.winLayout[i + 1] - 1 && this.winLayout[i + 1] == this.winLayout[i + 2] - 1 && this.winLayout[i] < 30) {
                result[count++] = this.winLayout[i];
            }
        }
        return result;
    }

    /**
     * Number of runs findChows lists.
     */
    public final int countChows() {
        int[] chows = this.findChows();
        int count = 0;
        for (int i = 0; i < chows.length; ++i) {
            if (chows[i] != -1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Builds winLayout for seat: meld codes are copied with kong markers replaced by the real code
     * (-1 and -10 take the next slot's code, -11 the previous slot's), then canFormMelds splits
     * the concealed tiles into the rest. The hand is restored afterwards because canFormMelds
     * reorders it.
     */
    private void fillWinningHand(int seat) {
        int[] saved = new int[14];
        for (int i = 0; i <= 13; ++i) {
            saved[i] = this.handTiles[i][seat];
        }
        for (int i = 0; i <= this.meldCount[seat]; ++i) {
            if (this.handTiles[i][seat] != -1 && this.handTiles[i][seat] != -10) {
                if (this.handTiles[i][seat] == -11) {
                    this.winLayout[i] = this.handTiles[i - 1][seat];
                } else {
                    this.winLayout[i] = this.handTiles[i][seat];
                }
            } else {
                this.winLayout[i] = this.handTiles[i + 1][seat];
            }
        }
        this.canFormMelds(seat, this.meldCount[seat], false);
        for (int i = 0; i <= 13; ++i) {
            this.handTiles[i][seat] = saved[i];
        }
    }

    private int calculateFan() {
        int fan = 0;
        if (this.allPairs) {
            if (this.fanChecker.isSevenShiftedPairs()) {
                this.scoreLines.addElement("\u8fde\u4e03\u5bf9 88\u756a");
                fan += 88;
            } else {
                this.scoreLines.addElement("\u4e03\u5c0f\u5bf9 24\u756a");
                fan += 24;
            }
        } else if (this.noConnectHand) {
            if (this.fanChecker.isGreaterHonorsAndKnitted()) {
                this.scoreLines.addElement("\u4e03\u661f\u4e0d\u9760 24\u756a");
                fan += 24;
            } else {
                this.scoreLines.addElement("\u5168\u4e0d\u9760 12\u756a");
                fan += 12;
            }
        } else if (this.thirteenOrphans) {
            this.scoreLines.addElement("13\u4e48 88\u756a");
            fan += 88;
        } else {
            if (this.fanChecker.isBigFourWinds()) {
                this.scoreLines.addElement("\u5927\u56db\u559c 88\u756a");
                fan += 88;
            }
            if (this.fanChecker.isBigThreeDragons()) {
                this.scoreLines.addElement("\u5927\u4e09\u5143 88\u756a");
                fan += 88;
            }
            if (this.fanChecker.isAllGreen()) {
                this.scoreLines.addElement("\u7eff\u4e00\u8272 88\u756a");
                fan += 88;
            }
            if (this.fanChecker.isNineGates()) {
                this.scoreLines.addElement("\u4e5d\u83b2\u5b9d\u706f 88\u756a");
                fan += 88;
            }
            if (this.fanChecker.isFourKongs(this.winnerSeat)) {
                this.scoreLines.addElement("\u56db\u6760 88\u756a");
                fan += 88;
            }
            if (this.fanChecker.isAllTerminals()) {
                this.scoreLines.addElement("\u6e05\u5e7a\u4e5d 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isLittleFourWinds()) {
                this.scoreLines.addElement("\u5c0f\u56db\u559c 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isLittleThreeDragons()) {
                this.scoreLines.addElement("\u5c0f\u4e09\u5143 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isAllHonors()) {
                this.scoreLines.addElement("\u5b57\u4e00\u8272 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isFourConcealedPungs()) {
                this.scoreLines.addElement("\u56db\u6697\u523b 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isPureTerminalChows()) {
                this.scoreLines.addElement("\u4e00\u8272\u53cc\u9f99\u4f1a 64\u756a");
                fan += 64;
            }
            if (this.fanChecker.isQuadrupleChow()) {
                this.scoreLines.addElement("\u4e00\u8272\u56db\u540c\u987a 48\u756a");
                fan += 48;
            }
            if (this.fanChecker.isFourPureShiftedPungs()) {
                this.scoreLines.addElement("\u4e00\u8272\u56db\u8282\u9ad8 48\u756a");
                fan += 48;
            }
            if (this.fanChecker.isFourPureShiftedChows()) {
                this.scoreLines.addElement("\u4e00\u8272\u56db\u6b65\u9ad8 32\u756a");
                fan += 32;
            }
            if (this.fanChecker.isThreeKongs(this.winnerSeat)) {
                this.scoreLines.addElement("\u4e09\u6760 32\u756a");
                fan += 32;
            }
            if (this.fanChecker.isAllTerminalsAndHonors()) {
                this.scoreLines.addElement("7\u6df7\u5e7a\u4e5d 32\u756a");
                fan += 32;
            }
            if (this.fanChecker.isAllEvenPungs()) {
                this.scoreLines.addElement("\u5168\u53cc\u523b 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isFullFlush()) {
                this.scoreLines.addElement("\u6e05\u4e00\u8272 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isPureTripleChow()) {
                this.scoreLines.addElement("\u4e00\u8272\u4e09\u540c\u987a 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isPureShiftedPungs()) {
                this.scoreLines.addElement("\u4e00\u8272\u4e09\u8282\u9ad8 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isUpperTiles()) {
                this.scoreLines.addElement("\u5168\u5927 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isMiddleTiles()) {
                this.scoreLines.addElement("\u5168\u4e2d 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isLowerTiles()) {
                this.scoreLines.addElement("\u5168\u5c0f 24\u756a");
                fan += 24;
            }
            if (this.fanChecker.isPureStraight()) {
                this.scoreLines.addElement("\u6e05\u9f99 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isThreeSuitedTerminalChows()) {
                this.scoreLines.addElement("\u4e09\u8272\u53cc\u9f99\u4f1a 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isPureShiftedChows()) {
                this.scoreLines.addElement("\u4e00\u8272\u4e09\u6b65\u9ad8 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isAllFives()) {
                this.scoreLines.addElement("\u5168\u5e265 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isTriplePung()) {
                this.scoreLines.addElement("\u4e09\u540c\u523b 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isThreeConcealedPungs()) {
                this.scoreLines.addElement("\u4e09\u6697\u523b 16\u756a");
                fan += 16;
            }
            if (this.fanChecker.isUpperFour()) {
                this.scoreLines.addElement("\u5927\u4e8e\u4e94 12\u756a");
                fan += 12;
            }
            if (this.fanChecker.isLowerFour()) {
                this.scoreLines.addElement("\u5c0f\u4e8e\u4e94 12\u756a");
                fan += 12;
            }
            if (this.fanChecker.isBigThreeWinds()) {
                this.scoreLines.addElement("\u4e09\u98ce\u523b 12\u756a");
                fan += 12;
            }
            if (this.fanChecker.isMixedStraight()) {
                this.scoreLines.addElement("\u82b1\u9f99 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isReversibleTiles()) {
                this.scoreLines.addElement("\u63a8\u4e0d\u5012 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isMixedTripleChow()) {
                this.scoreLines.addElement("\u4e09\u8272\u4e09\u540c\u987a 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isMixedShiftedPungs()) {
                this.scoreLines.addElement("\u4e09\u8272\u4e09\u8282\u9ad8 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isChickenHand()) {
                this.scoreLines.addElement("\u65e0\u756a\u548c 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isLastTileDraw()) {
                this.scoreLines.addElement("\u6d77\u5e95\u635e\u6708 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isRobbingTheKong()) {
                this.scoreLines.addElement("\u62a2\u6760\u548c 8\u756a");
                fan += 8;
            }
            if (this.fanChecker.isAllPungs()) {
                this.scoreLines.addElement("\u78b0\u78b0\u548c 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isHalfFlush()) {
                this.scoreLines.addElement("\u6df7\u4e00\u8272 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isMixedShiftedChows()) {
                this.scoreLines.addElement("\u4e09\u8272\u4e09\u6b65\u9ad8 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isAllTypes()) {
                this.scoreLines.addElement("\u4e94\u95e8\u9f50 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isMeldedHand()) {
                this.scoreLines.addElement("\u5168\u6c42\u4eba 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isTwoConcealedKongs()) {
                this.scoreLines.addElement("\u53cc\u6697\u6760 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isTwoDragonPungs()) {
                this.scoreLines.addElement("\u53cc\u7bad\u523b 6\u756a");
                fan += 6;
            }
            if (this.fanChecker.isOutsideHand()) {
                this.scoreLines.addElement("\u5e26\u5e7a 4\u756a");
                fan += 4;
            }
            if (this.fanChecker.isFullyConcealed()) {
                this.scoreLines.addElement("\u4e0d\u6c42\u4eba 4\u756a");
                fan += 4;
            }
            if (this.fanChecker.isTwoMeldedKongs()) {
                this.scoreLines.addElement("\u53cc\u660e\u6760 4\u756a");
                fan += 4;
            }
            if (this.fanChecker.isLastTile()) {
                this.scoreLines.addElement("\u548c\u7edd\u5f20 4\u756a");
                fan += 4;
            }
            if (this.fanChecker.isDragonPung()) {
                this.scoreLines.addElement("\u7bad\u523b 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isConcealedHand()) {
                this.scoreLines.addElement("\u95e8\u524d\u6e05 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isAllChows()) {
                this.scoreLines.addElement("\u5e73\u80e1 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isTileHog()) {
                this.scoreLines.addElement("\u56db\u5f52\u4e00 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isDoublePung()) {
                this.scoreLines.addElement("\u53cc\u540c\u523b 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isTwoConcealedPungs()) {
                this.scoreLines.addElement("\u53cc\u6697\u523b 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isConcealedKong()) {
                this.scoreLines.addElement("\u6697\u6760 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.isAllSimples()) {
                this.scoreLines.addElement("\u65ad\u5e7a 2\u756a");
                fan += 2;
            }
            if (this.fanChecker.pureDoubleChowFan() > 0) {
                this.scoreLines.addElement(new StringBuffer().append("\u4e00\u822c\u9ad8").append(this.fanChecker.pureDoubleChowFan()).append("\u756a").toString());
                fan += this.fanChecker.pureDoubleChowFan();
            }
            if (this.fanChecker.mixedDoubleChowFan() != 0) {
                this.scoreLines.addElement(new StringBuffer().append("\u559c\u76f8\u9022").append(this.fanChecker.mixedDoubleChowFan()).append("\u756a").toString());
                fan += this.fanChecker.mixedDoubleChowFan();
            }
            if (this.fanChecker.isShortStraight()) {
                this.scoreLines.addElement("\u8fde\u516d 1\u756a");
                ++fan;
            }
            if (this.fanChecker.twoTerminalChowsFan() > 0) {
                this.scoreLines.addElement(new StringBuffer().append("\u8001\u5c11\u526f").append(this.fanChecker.twoTerminalChowsFan()).append("\u756a").toString());
                fan += this.fanChecker.twoTerminalChowsFan();
            }
            if (this.fanChecker.terminalPungFan() > 0) {
                this.scoreLines.addElement(new StringBuffer().append("\u5e7a\u4e5d\u523b").append(this.fanChecker.terminalPungFan()).append("\u756a").toString());
                fan += this.fanChecker.terminalPungFan();
            }
            if (this.fanChecker.meldedKongCount() != 0) {
                this.scoreLines.addElement("\u660e\u6760 1\u756a");
                ++fan;
            }
            if (this.fanChecker.isOneVoidedSuit()) {
                this.scoreLines.addElement("\u7f3a\u4e00\u95e8 1\u756a");
                ++fan;
            }
            if (this.fanChecker.isNoHonors()) {
                this.scoreLines.addElement("\u65e0\u5b57 1\u756a");
                ++fan;
            }
            if (this.fanChecker.isClosedWait()) {
                this.scoreLines.addElement("\u574e\u5f20 1\u756a");
                ++fan;
            }
            if (this.fanChecker.isSingleWait()) {
                this.scoreLines.addElement("\u5355\u9493\u5c06 1\u756a");
                ++fan;
            }
        }
        if (this.selfDrawn && this.specialFlags[80]) {
            this.scoreLines.addElement("\u81ea\u6478 1\u756a");
            ++fan;
        }
        if (fan == 0) {
            this.scoreLines.addElement("\u9e21\u80e1 1\u756a");
            ++fan;
        }
        String summary = new StringBuffer().append("\u70b9\u548c\uff1a").append(fan).append("\u756a").append("\u00d730 = ").append(fan * this.basePoints).toString();
        if (this.basePoints == 30) {
            summary = new StringBuffer().append(this.selfDrawn ? "\u81ea\u6478:" : "\u70b9\u548c:").append(fan).append("\u756a").append("\u00d730=").append(fan * this.basePoints).toString();
            if (denyNoDoubleWarning) {
                this.scoreLines.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
                summary = new StringBuffer().append(this.selfDrawn ? "\u81ea\u6478:" : "\u70b9\u548c:").append(fan).append("\u756a").append("\u00d730 \u00d72=").append(fan * this.basePoints * 2).toString();
            }
        } else if (this.basePoints == 50) {
            summary = new StringBuffer().append(this.selfDrawn ? "\u81ea\u6478:" : "\u70b9\u548c:").append(fan).append("\u756a").append("\u00d750=").append(fan * this.basePoints).toString();
            if (denyNoDoubleWarning) {
                this.scoreLines.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
                summary = new StringBuffer().append(this.selfDrawn ? "\u81ea\u6478:" : "\u70b9\u548c:").append(fan).append("\u756a").append("\u00d750 \u00d72=").append(fan * this.basePoints * 2).toString();
            }
        }
        this.scoreLines.addElement(summary);
        return fan;
    }

    private void drawDialogBox(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        this.controller.menuPage.drawBox(graphics, 40, 40, 160, 200);
        graphics.setColor(0, 0, 0);
        TextUtil.drawParagraph(graphics, this.roundPrompts[0], 50, 50, 140, 0, 0, TextUtil.font, this.dialogFirst);
        this.dialogFirst = false;
        graphics.drawString("\u662f", 50, 230, 36);
        graphics.drawString("\u5426", 180, 230, 40);
    }

    private void drawSecondScene(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.endingImages == null) {
            try {
                this.endingImages = new Image[8];
                this.characterImages = new Image[8];
                this.shuffledOrder = GfxUtil.randomPermutation(4);
                this.endingImages[0] = Image.createImage("/pic/g1.PNG");
                this.endingImages[this.shuffledOrder[0] + 1] = Image.createImage("/pic/g2.PNG");
                this.endingImages[this.shuffledOrder[1] + 1] = Image.createImage("/pic/g3.PNG");
                this.endingImages[this.shuffledOrder[2] + 1] = Image.createImage("/pic/g4.PNG");
                this.endingImages[this.shuffledOrder[3] + 1] = Image.createImage("/pic/g5.PNG");
                this.endingImages[5] = Image.createImage("/pic/g6.PNG");
                this.endingImages[6] = Image.createImage("/pic/g7.PNG");
                this.endingImages[7] = Image.createImage("/pic/g8.PNG");
                this.characterImages[0] = Image.createImage("/pic/1.png");
                this.characterImages[this.shuffledOrder[0] + 1] = Image.createImage("/pic/2.png");
                this.characterImages[this.shuffledOrder[1] + 1] = Image.createImage("/pic/3.png");
                this.characterImages[this.shuffledOrder[2] + 1] = Image.createImage("/pic/4.png");
                this.characterImages[this.shuffledOrder[3] + 1] = Image.createImage("/pic/5.png");
                this.characterImages[5] = Image.createImage("/pic/6.png");
                this.characterImages[6] = Image.createImage("/pic/7.png");
                this.characterImages[7] = Image.createImage("/pic/8.png");
                this.playerNames = new String[8];
                this.playerNames[0] = "\u4e2d\u56fd\u7684\u963f\u5a01";
                this.playerNames[this.shuffledOrder[0] + 1] = "\u7f8e\u56fd\u7684\u57c3\u5c14";
                this.playerNames[this.shuffledOrder[1] + 1] = "\u610f\u5927\u5229\u7684\u610f\u5446";
                this.playerNames[this.shuffledOrder[2] + 1] = "\u5fb7\u56fd\u7684\u72ecS";
                this.playerNames[this.shuffledOrder[3] + 1] = "\u82f1\u56fd\u7684\u963f\u8428";
                this.playerNames[5] = "\u4fc4\u7f57\u65af\u7684\u6d77\u6258";
                this.playerNames[6] = "\u65e5\u672c\u7684\u7cfb\u8272";
                this.playerNames[7] = "\u6cd5\u56fd\u7684\u6cd5\u5170";
                this.roundPrompts[2] = new StringBuffer().append("\u7b2c\u4e00\u8f6e ").append(this.playerNames[0]).append("\u5bf9").append(this.playerNames[2]).append(" \u6bd4\u8d5b\u5f00\u59cb\uff01 ").toString();
                this.roundPrompts[5] = new StringBuffer().append("\u534a\u51b3\u8d5b ").append(this.playerNames[0]).append("\u5bf9").append(this.playerNames[1]).append(" \u6bd4\u8d5b\u5f00\u59cb\uff01 ").toString();
                this.roundPrompts[8] = new StringBuffer().append("\u51b3\u8d5b ").append(this.playerNames[0]).append("\u5bf9").append(this.playerNames[7]).append(" \u6bd4\u8d5b\u5f00\u59cb\uff01 ").toString();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < 4; ++i) {
                graphics.drawImage(this.endingImages[i * 2], 5, (this.endingImages[i * 2].getHeight() + 5) * i + 5, 0);
                graphics.drawImage(this.endingImages[i * 2 + 1], 240 - this.endingImages[i * 2 + 1].getWidth() - 5, (this.endingImages[i * 2].getHeight() + 5) * i + 5, 0);
            }
            ++this.animTick;
            if (this.animTick > 20) {
                this.animTick = 0;
            }
        }
    }

    private void drawCharacterScene(Graphics graphics) {
        // After a declined first chapter, drawSecondScene has not loaded the pictures yet.
        if (this.endingImages == null) {
            this.drawSecondScene(graphics);
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.endingImages[0], 5, 5, 0);
        graphics.drawImage(this.endingImages[1], 240 - this.endingImages[0].getWidth() - 5, 5, 0);
        graphics.drawImage(this.endingImages[6], 5, (5 + this.endingImages[0].getHeight()) * 3 + 5, 0);
        graphics.drawImage(this.endingImages[7], 240 - this.endingImages[0].getWidth() - 5, (this.endingImages[0].getHeight() + 5) * 3 + 5, 0);
        ++this.animTick;
        if (this.animTick > 20) {
            this.animTick = 0;
        }
    }

    private void drawOpeningPictures(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.endingImages[0], 5, 5, 0);
        graphics.drawImage(this.endingImages[7], 240 - this.endingImages[0].getWidth() - 5, (this.endingImages[0].getHeight() + 5) * 3 + 5, 0);
        ++this.animTick;
        if (this.animTick > 20) {
            this.animTick = 0;
        }
    }

    private void drawStoryText(Graphics graphics) {
        if (this.winBackground == null) {
            try {
                this.winBackground = Image.createImage("/res/win2.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.winBackground, 0, 0, 0);
        this.controller.menuPage.drawBox(graphics, 0, this.winBackground.getHeight(), 240, 320 - this.winBackground.getHeight());
        if (this.typewriterPos < this.roundPrompts[this.pageIndex].length()) {
            GfxUtil.drawWrappedText(graphics, this.roundPrompts[this.pageIndex], 10, this.winBackground.getHeight() + 10, this.typewriterPos, 215);
            ++this.typewriterPos;
            return;
        }
        GfxUtil.drawWrappedText(graphics, this.roundPrompts[this.pageIndex], 10, this.winBackground.getHeight() + 10, this.typewriterPos, 215);
        graphics.drawImage(this.controller.menuPage.frameImages[4], 230, 310, 40);
    }

    private void drawTaunt(Graphics graphics) {
        graphics.setFont(TextUtil.font);
        this.controller.menuPage.drawBox(graphics, 240 - this.characterImages[1].getWidth() - this.taunts[this.tauntIndex].length() * TextUtil.font.stringWidth("\u963f") - 25, 0, this.taunts[this.tauntIndex].length() * TextUtil.font.stringWidth("\u963f") + 25, 20 + TextUtil.font.getHeight());
        GfxUtil.drawWrappedText(graphics, this.taunts[this.tauntIndex], 240 - this.characterImages[1].getWidth() - this.taunts[this.tauntIndex].length() * TextUtil.font.stringWidth("\u963f") - 10, 10, this.taunts[this.tauntIndex].length(), this.taunts[this.tauntIndex].length() * TextUtil.font.stringWidth("\u963f"));
    }

    private void drawDialogLine(Graphics graphics, int promptIndex) {
        graphics.drawImage(this.characterImages[1], 0, 320 - this.characterImages[1].getHeight(), 0);
        graphics.setFont(TextUtil.font);
        graphics.setColor(0);
        this.controller.menuPage.drawBox(graphics, this.characterImages[1].getWidth(), 320 - this.characterImages[1].getHeight(), 240 - this.characterImages[1].getWidth(), this.characterImages[1].getHeight());
        if (this.typewriterPos < this.roundPrompts[promptIndex].length()) {
            GfxUtil.drawWrappedText(graphics, this.roundPrompts[promptIndex], this.characterImages[1].getWidth() + 10, 320 - this.characterImages[1].getHeight() + 10, this.typewriterPos, 240 - this.characterImages[1].getWidth() - 20);
            ++this.typewriterPos;
            return;
        }
        GfxUtil.drawWrappedText(graphics, this.roundPrompts[promptIndex], this.characterImages[1].getWidth() + 10, 320 - this.characterImages[1].getHeight() + 10, this.typewriterPos, 240 - this.characterImages[1].getWidth() - 20);
        graphics.drawImage(this.controller.menuPage.frameImages[4], 220, 315, 40);
    }

    private void settleRound() {
        if (this.scoreDelta == 0) {
            this.totalFan = this.calculateFan();
            if (denyNoDoubleWarning) {
                this.scoreDelta = this.totalFan * this.basePoints * 2;
            } else {
                this.scoreDelta = this.totalFan * this.basePoints;
            }
            if (this.picRecord[0] + this.totalFan >= 72) {
                this.picRecord[0] = 72;
            } else {
                for (int i = 0; i < this.totalFan; ++i) {
                    int index = this.controller.randomInt(this.picRecord[0] + 1, 72);
                    this.picRecord[0]++;
                    byte value = this.picRecord[index];
                    this.picRecord[index] = this.picRecord[this.picRecord[0]];
                    this.picRecord[this.picRecord[0]] = value;
                }
            }
            SaveStore.writeRecord("PicRes", this.picRecord);
            if (this.winnerSeat == 0) {
                SaveData.gold += this.scoreDelta;
                if (SaveData.gold > 9999999) {
                    SaveData.gold = 9999999;
                }
                if (this.scoreDelta > SaveData.bestScore) {
                    SaveData.bestScore = this.scoreDelta;
                }
            } else {
                this.scoreDelta = -this.scoreDelta;
                SaveData.gold += this.scoreDelta;
                if (SaveData.gold < 0) {
                    SaveData.gold = 0;
                }
                if (this.scoreDelta > SaveData.bestScore) {
                    SaveData.bestScore = this.scoreDelta;
                }
                this.scoreDelta = -this.scoreDelta;
            }
            SaveData.initStore();
            SaveData.saveSettings();
            SaveData.closeStore();
            if (this.scoreLines.size() % 3 != 0) {
                this.maxScrollRow = (byte)(this.scoreLines.size() / 3);
                return;
            }
            this.maxScrollRow = (byte)(-1 + this.scoreLines.size() / 3);
        }
    }

    private void drawResultPanel(Graphics graphics) {
        graphics.setColor(16720384);
        int y = 230;
        this.displayScore = this.scoreDelta;
        if (this.winnerSeat == 0) {
            this.controller.drawText("\u60a8\u672c\u6b21\u8d62\u5f97\uff1a", 5, 10, 16777215, 9787418, 20, this.controller.font);
            this.drawScoreDigits(this.displayScore, 4, 120, 12);
        } else {
            this.controller.drawText("\u60a8\u672c\u6b21\u8f93\u53bb\uff1a", 5, 11, 16777215, 9787418, 20, this.controller.font);
            this.drawScoreDigits(this.displayScore, 4, 120, 11);
        }
        for (int i = 0; i < this.scoreLines.size(); ++i) {
            if (i < this.scrollRow * 3 || i >= (this.scrollRow + 1) * 3) continue;
            if (denyNoDoubleWarning && i == this.scoreLines.size() - 2) {
                this.controller.drawText((String)this.scoreLines.elementAt(i), 120, y, 16711680, 9787418, 17, this.controller.font);
            } else {
                this.controller.drawText((String)this.scoreLines.elementAt(i), 120, y, 16777215, 9787418, 17, this.controller.font);
            }
            y += 20;
        }
        if (this.scrollRow > 0) {
            this.controller.drawRegionTransformed(115, 220, 9, 6, 0, 0, this.arrowSprite, 2);
        }
        if (this.scrollRow < this.maxScrollRow) {
            this.controller.drawRegion(115, 294, 9, 6, 0, 0, this.arrowSprite);
        }
    }

    private void drawResultScreen(Graphics graphics, boolean unused) {
        this.settleRound();
        if (!endOfRound) {
            this.drawRoundBackground(graphics, 0);
        } else {
            this.drawRoundBackground(graphics, 1);
        }
        this.drawResultPanel(graphics);
    }

    private void drawRoundBackground(Graphics graphics, int panel) {
        if (this.flashPhase < 5) {
            graphics.setColor(255, 0, 0);
            for (int i = 0; i < 5; ++i) {
                graphics.fillRect(i * 48, 0, 24, 320);
            }
            graphics.setColor(16776192);
            for (int i = 0; i < 5; ++i) {
                graphics.fillRect(i * 48 + 24, 0, 24, 320);
            }
        } else if (this.flashPhase < 10) {
            graphics.setColor(16776192);
            for (int i = 0; i < 5; ++i) {
                graphics.fillRect(i * 48, 0, 24, 320);
            }
            graphics.setColor(255, 0, 0);
            for (int i = 0; i < 5; ++i) {
                graphics.fillRect(i * 48 + 24, 0, 24, 320);
            }
        } else if (this.flashPhase == 10) {
            this.flashPhase = 0;
        }
        ++this.flashPhase;
        if (this.panelImages == null) {
            try {
                this.panelImages = new Image[2];
                this.panelImages[0] = Image.createImage("/res/sfbg.png");
                this.panelImages[1] = Image.createImage("/res/game2.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            graphics.drawImage(this.panelImages[panel], 0, 320 - this.panelHeight + 30, 0);
            this.controller.menuPage.drawFrame(this.screen);
        }
        if (this.panelHeight < 320) {
            this.panelHeight += 10;
        }
        if (!endOfRound) {
            String message = "\u606d\u559c\u60a8\u53c8\u5411\u96c0\u738b\u8fc8\u8fd1\u4e00\u6b65!";
            int width = this.controller.font.stringWidth(message);
            scrollX -= 3;
            if (scrollX <= -(width + 30)) {
                scrollX = 240;
            }
            this.controller.drawText(message, scrollX, 200, 16777215, 9787418, 36, this.controller.font);
            graphics.setColor(16720384);
            graphics.drawString("\u9000\u51fa\u6e38\u620f", 5, 315, 36);
            graphics.drawString("\u7ee7\u7eed\u4e0b\u5c40", 235, 315, 40);
            return;
        }
        String message = "\u54ce,\u795e\u4e5f\u6709\u5931\u624b\u7684\u65f6\u5019,\u518d\u6765!";
        int width = this.controller.font.stringWidth(message);
        scrollX -= 3;
        if (scrollX <= -(width + 30)) {
            scrollX = 240;
        }
        this.controller.drawText(message, scrollX, 200, 16777215, 9787418, 36, this.controller.font);
        graphics.setColor(16720384);
        graphics.drawString("\u4e0b\u4e00\u5c40", 235, 315, 40);
    }

}
