import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, once per test JVM, and presses keys on it as a
 * user does. Frames run every 10 ms instead of the pages' own pace. An exception that ends the
 * game's thread fails the wait that follows it.
 */
public final class Harness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static Throwable crash = null;

    public static GameController game() {
        if (MainMIDlet.m_MainView == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                crash = e;
                e.printStackTrace();
            });
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "--device", "org/microemu/device/large/device.xml", "MainMIDlet"});
            waitUntil(() -> MainMIDlet.m_MainView != null && MainMIDlet.m_MainView.currentPage != null);
        }
        return MainMIDlet.m_MainView;
    }

    public static CardGameScreen menu() {
        return game().menuPage;
    }

    public static MahjongCanvas table() {
        return game().gamePage;
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            if (crash != null) {
                throw new AssertionError("the game's thread stopped", crash);
            }
            GameController game = MainMIDlet.m_MainView;
            synchronized (game != null ? (Object) game : Harness.class) {
                if (game != null && game.currentPage != null) {
                    game.currentPage.delay = 10;
                }
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(5);
        }
    }

    /**
     * Presses a key, then lets the page draw a few frames.
     */
    public static void press(int key) {
        game().keyPressed(key);
        frames(3);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    public static void frames(int count) {
        BaseScreen page = game().currentPage;
        int start = ticks(page);
        waitUntil(() -> game().currentPage != page || ticks(page) >= start + count);
    }

    private static int ticks(BaseScreen page) {
        // The menu page adds 3 a frame and the game page 1; for the others, time stands in.
        if (page instanceof CardGameScreen) {
            return page.frameTick / 3;
        }
        if (page instanceof MahjongCanvas) {
            return page.frameTick;
        }
        return (int) (System.currentTimeMillis() / 10);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * From the start, through the opening story, the fade and the splash; from a menu page's
     * screen, back with the right soft key.
     */
    public static CardGameScreen toMainMenu() {
        CardGameScreen menu = menu();
        waitUntil(() -> game().currentPage == menu && (menu.screenState != 100 || menu.phase >= 1));
        while (menu.screenState == 100) {
            press(FIRE);
        }
        waitUntil(() -> menu.screenState != 101);
        if (menu.screenState == 1) {
            frames(2);
            press(FIRE);
        } else if (menu.screenState != 121) {
            press(RIGHT_SOFT);
        }
        waitUntil(() -> menu.screenState == 121);
        return menu;
    }

    /**
     * Chooses menu entry 0..4 from the main menu.
     */
    public static void choose(int entry) {
        CardGameScreen menu = toMainMenu();
        while (true) {
            synchronized (game()) {
                if (menu.screenState != 121 || menuIndex(menu) == entry) {
                    break;
                }
            }
            press(RIGHT);
        }
        press(FIRE);
    }

    public static int menuIndex(CardGameScreen menu) {
        try {
            java.lang.reflect.Field field = CardGameScreen.class.getDeclaredField("menuIndex");
            field.setAccessible(true);
            return field.getInt(menu);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The tests' own answer from the SMS sender: every message is sent.
     */
    public static void smsAnswersSent() {
        CardGameScreen menu = menu();
        synchronized (game()) {
            CardGameScreen.pendingScreen = new SubScreen(game()) {
                public void setLevel(int level) {
                    owner.onSmsResult(true, level);
                }
            };
            CardGameScreen.pendingScreen.owner = menu;
        }
    }

    /**
     * Activates the game with the tests' "sent" answer and enters the game page from the menu,
     * through the scrolling intro, to the first round's play.
     */
    public static MahjongCanvas enterGame() {
        toMainMenu();
        smsAnswersSent();
        choose(0);
        CardGameScreen menu = menu();
        while (menu.screenState == 35 || menu.screenState == 37) {
            press(FIRE);
        }
        waitUntil(() -> menu.screenState == 58);
        press(FIRE);
        MahjongCanvas table = table();
        waitUntil(() -> game().currentPage == table && table.screenState == 3);
        return declineOffer();
    }

    /**
     * Passes on a kong or win that the deal offers.
     */
    private static MahjongCanvas declineOffer() {
        MahjongCanvas table = table();
        if (table.canKong || table.canHu) {
            press(FIRE);
        }
        return table;
    }

    /**
     * Changes the saved data, so that the next round, which reloads it, starts from it.
     */
    public static void save(Runnable change) {
        synchronized (game()) {
            SaveData.initStore();
            SaveData.loadSettings();
            change.run();
            SaveData.saveSettings();
            SaveData.closeStore();
        }
    }

    public static void saveGold(int gold) {
        save(() -> SaveData.gold = gold);
    }

    public static int savedGold() {
        synchronized (game()) {
            SaveData.initStore();
            SaveData.loadSettings();
            SaveData.closeStore();
            return SaveData.gold;
        }
    }

    /**
     * Starts a round through the game's own code and waits for play; an offer made on the deal
     * is declined.
     */
    public static MahjongCanvas newRound() {
        MahjongCanvas table = table();
        synchronized (game()) {
            table.startRound();
        }
        waitUntil(() -> table.screenState == 3);
        return declineOffer();
    }

    /**
     * Makes the wall hold only copies of one tile code, so the next draw is that tile.
     */
    public static void wallOf(MahjongCanvas table, int tile) {
        table.deck[0] = 40;
        for (int i = 1; i <= 40; i++) {
            table.deck[i] = (short) tile;
        }
    }

    static void resetTurn(MahjongCanvas table) {
        table.pendingSeat = -1;
        table.pendingAction = 0;
        table.waitCounter = 0;
        table.playStage = 4;
        table.selectedIndex = 13;
        table.selectedAction = 1;
        table.canChow = table.canPong = table.canKong = table.canHu = false;
    }

    /**
     * The player's turn to draw, holding melds (three slots each, as the game keeps them) and the
     * concealed tiles; the draw brings wallTile.
     */
    public static MahjongCanvas playerDraws(int[] melds, int[] concealed, int wallTile) {
        MahjongCanvas table = table();
        synchronized (game()) {
            resetTurn(table);
            table.meldCount[0] = melds.length;
            for (int i = 0; i < melds.length; i++) {
                table.handTiles[i][0] = melds[i];
            }
            for (int i = 0; i < concealed.length; i++) {
                table.handTiles[melds.length + i][0] = concealed[i];
            }
            wallOf(table, wallTile);
            table.currentSeat = 0;
            table.hasDrawn = 0;
        }
        waitUntil(() -> table.hasDrawn == 1);
        return table;
    }

    public static MahjongCanvas computerDiscards(int[] hand, int tile) {
        return computerDiscards(new int[0], hand, tile, null);
    }

    /**
     * The player holds melds (three slots each), the concealed tiles of hand and a spare tile,
     * which fire discards. The computer, holding four pungs and tile, then draws from the wall and
     * discards tile, which the player may claim. before, if given, changes the table first.
     */
    public static MahjongCanvas computerDiscards(int[] melds, int[] hand, int tile, Runnable before) {
        MahjongCanvas table = table();
        int spare = unused(hand, tile, -9, false);
        int[] pungs = new int[4];
        for (int i = 0; i < 4; i++) {
            pungs[i] = unused(hand, tile, spare, true, pungs, i);
        }
        int filler = unused(hand, tile, spare, true, pungs, 4);
        synchronized (game()) {
            resetTurn(table);
            table.meldCount[0] = melds.length;
            table.meldCount[1] = 0;
            for (int i = 0; i < 13; i++) {
                table.handTiles[i][0] = i < melds.length ? melds[i] : hand[i - melds.length];
                table.handTiles[i][1] = i < 12 ? pungs[i / 3] : tile;
            }
            table.handTiles[13][0] = spare;
            wallOf(table, filler);
            table.currentSeat = 0;
            table.hasDrawn = 1;
            if (before != null) {
                before.run();
            }
        }
        press(FIRE);
        waitUntil(() -> table.canChow || table.canPong || table.canKong || table.canHu);
        return table;
    }

    /**
     * The computer holds hand (13 concealed tiles); the player's next discard is tile.
     */
    public static MahjongCanvas playerDiscardsTo(int[] hand, int tile) {
        MahjongCanvas table = table();
        synchronized (game()) {
            resetTurn(table);
            table.meldCount[1] = 0;
            for (int i = 0; i < 13; i++) {
                table.handTiles[i][1] = hand[i];
            }
            table.handTiles[13][0] = tile;
            table.currentSeat = 0;
            table.hasDrawn = 1;
        }
        press(FIRE);
        return table;
    }

    private static int unused(int[] hand, int tile, int spare, boolean pung) {
        return unused(hand, tile, spare, pung, new int[0], 0);
    }

    /**
     * A tile code out of the hand, not tile, and, but for the spare (an honour where one is free),
     * more than two ranks from the spare and not among taken[0..count-1].
     */
    private static int unused(int[] hand, int tile, int spare, boolean pung, int[] taken, int count) {
        for (int pass = 0; pass < 2; pass++) {
            for (int code = 36; code >= 0; code--) {
                boolean free = code % 10 != 9 && code != tile && code != spare;
                for (int i = 0; i < hand.length; i++) {
                    free &= hand[i] != code;
                }
                for (int i = 0; i < count; i++) {
                    free &= taken[i] != code;
                }
                if (pung) {
                    free &= spare >= 30 || code / 10 != spare / 10 || Math.abs(code - spare) > 2;
                } else if (pass == 0) {
                    free &= code >= 30;
                }
                if (free) {
                    return code;
                }
            }
        }
        throw new IllegalStateException("no free tile code");
    }

    /**
     * Takes the win that is offered and waits for the result screen to settle the round.
     */
    public static MahjongCanvas claim(int action) {
        MahjongCanvas table = table();
        while (table.selectedAction != action) {
            press(RIGHT);
        }
        press(FIRE);
        if (action == 5) {
            settled();
        }
        return table;
    }

    public static MahjongCanvas settled() {
        MahjongCanvas table = table();
        waitUntil(() -> table.screenState == 17 && table.scoreDelta != 0);
        return table;
    }

    /**
     * The wall and both hands, 14 tiles for the seat to move and 13 for the other, hold four of
     * each tile code.
     */
    public static void assertFullSet(MahjongCanvas table) {
        int[] counts = new int[37];
        for (int i = 1; i <= table.deck[0]; i++) {
            counts[table.deck[i]]++;
        }
        for (int seat = 0; seat < 2; seat++) {
            for (int i = 0; i < (table.currentSeat == seat ? 14 : 13); i++) {
                counts[table.handTiles[i][seat]]++;
            }
        }
        for (int code = 0; code < 37; code++) {
            org.junit.Assert.assertEquals("code " + code, code % 10 == 9 ? 0 : 4, counts[code]);
        }
    }

    /**
     * The colour of a pixel of the frame last drawn, as 0xRRGGBB.
     */
    public static int pixel(int x, int y) {
        try {
            Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
            buffer.setAccessible(true);
            int[] rgb = new int[1];
            synchronized (game()) {
                ((Image) buffer.get(game())).getRGB(rgb, 0, 1, x, y, 1, 1);
            }
            return rgb[0] & 0xFFFFFF;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
