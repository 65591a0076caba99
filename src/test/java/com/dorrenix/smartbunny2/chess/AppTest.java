/*
 * Starts the App MIDlet once in a headless MicroEmulator with in-memory record stores, then drives
 * it by pointer taps on named sprites and checks the engine's board, the move count, the status
 * bar, the message pads and the record stores. Every tap finds its sprite through sprite, which
 * looks in an open message pad before the shown window, and ends in sync, so each assertion sees
 * the phone idle. All tests share the one running phone, so backToThePage runs before each test,
 * and some tests call it midway, to close pads, quit any game and delete saved sessions until the
 * settings page shows again.
 */
package com.dorrenix.smartbunny2.chess;

import static org.junit.Assert.*;

import com.dorrenix.minifc.gameengine.gui.MessagePad;
import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Window;
import com.dorrenix.smartbunny2.chess.engine.Board;
import com.dorrenix.smartbunny2.chess.engine.ChessEngine;
import com.dorrenix.smartbunny2.chess.engine.ChessUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as a player sees it: App started in MicroEmulator's headless mode, driven by taps.
 */
public class AppTest {

    /**
     * Set once by startPhone and shared by every test, so state left by one test carries into the
     * next unless backToThePage clears it.
     */
    static App app;
    static DisplayAccess display;

    @BeforeClass
    public static void startPhone() throws Exception {
        // The system class loader lets the tests read the MIDlet's own static state, such as
        // ChessEngine.Current_Board, and memory record stores start empty on each run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", App.class.getName()});
        app = (App) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Lets the MIDlet's first screen settle before any test looks at it.
        sync();
    }

    // Waits until the phone has handled every event so far, and the screen changes they asked for.
    static void sync() throws Exception {
        // A runnable queued with callSerially runs only after the events already queued. Screen
        // changes that those events ask for are queued behind the first latch, so a second round
        // waits for them too.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(app).callSerially(done::countDown);
            // Fails the test instead of hanging when the phone stops answering.
            assertTrue(done.await(60, TimeUnit.SECONDS));
        }
    }

    static Sprite sprite(String name) {
        // The cast needs the shown displayable to be a Window even while a pad is open.
        Window shown = (Window) display.getCurrent();
        // While a pad is open, only the pad's buttons can be found by name. Game sprites are
        // reached through app.pCanvas, as status does.
        return MessagePad.isOpen() ? MessagePad.getScene().getSprite(name) : shown.scene.getSprite(name);
    }

    static void tap(String name) throws Exception {
        Sprite s = sprite(name);
        // The sprite's name goes in the failure message, so a missing or hidden button is named.
        assertTrue(name, s != null && s.visible);
        // Presses the sprite's centre. For example, a sprite at x 10 that is 60 wide is pressed at
        // x 40.
        display.pointerPressed(s.x + s.width / 2, s.y + s.height / 2);
        sync();
    }

    static void moves(String moves) throws Exception {
        for (String mv : moves.split(" ")) {
            // Only the first four characters are read, so a promotion letter is ignored and the
            // pad chooses the piece.
            tap("sptCell" + ChessUtil.GetSquare(mv.charAt(0), mv.charAt(1)));
            tap("sptCell" + ChessUtil.GetSquare(mv.charAt(2), mv.charAt(3)));
        }
    }

    static String status() {
        // Read from the game scene directly, so it still works while a pad covers the board.
        return app.pCanvas.sceneGame.getSprite("sptStatusBar").getText();
    }

    static boolean shows(String name) {
        return sprite(name) != null && sprite(name).visible;
    }

    static int records(String store) throws Exception {
        // Passing true creates a missing store, so an absent store counts as 0 and is left behind
        // empty.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    // Picks the settings on the page and plays.
    static void play(String side, String opponent, String level) throws Exception {
        String[][] wanted = {{"sideSelection", side}, {"opponentType", opponent}, {"difficultyLevel", level}};
        for (String[] w : wanted) {
            // Each tap steps the option on until its label ends in the wanted value. A value the
            // page never shows would loop forever.
            while (!sprite(w[0]).getText().endsWith(": " + w[1])) {
                tap(w[0]);
            }
        }
        tap("btnPlay");
    }

    @Before
    public void backToThePage() throws Exception {
        // At most five pads are closed. No is chosen first so nothing is saved, then OK, and a
        // promotion pad takes the queen.
        for (int i = 0; i < 5 && MessagePad.isOpen(); i++) {
            tap(shows("btnNo") ? "btnNo" : shows("btnOk") ? "btnOk" : "btnPromoQ");
        }
        if (display.getCurrent() == app.pCanvas) {
            tap("btnQuit");
            tap("btnYes");
            // Declines the pad that may follow the quit.
            if (MessagePad.isOpen()) tap("btnNo");
        }
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores can return null when no store exists. Only saved sessions are deleted,
        // so the stored settings survive between tests.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].startsWith("Session_")) RecordStore.deleteRecordStore(stores[i]);
        }
        assertSame(app.pPage, display.getCurrent());
    }

    @Test
    public void playsAMoveByTapsAndTheEngineAnswers() throws Exception {
        play("White", "Computer", "Easy");
        assertSame(app.pCanvas, display.getCurrent());
        moves("E2E4");
        // Board.E2 - 16 is two ranks up from e2, which is e4. A white pawn, 1, stands there.
        assertEquals(1, ChessEngine.Current_Board.pieces[Board.E2 - 16]);
        // Two plies, so the computer has already answered and it is white's turn again.
        assertEquals(2, ChessEngine.mvno);
        assertEquals(ChessEngine.SIDE_WHITE, ChessEngine.Current_Board.side);
    }

    @Test
    public void blackSettingMakesTheEngineOpenForGood() throws Exception {
        play("Black", "Computer", "Easy");
        assertEquals(1, ChessEngine.mvno);
        // There is no undo button, since the player has made no move yet.
        assertFalse(shows("btnUndo"));
        backToThePage();
        // Kept in the record store for later starts.
        assertTrue(sprite("sideSelection").getText().endsWith("Black"));
        assertEquals(1, records("Setting.txt"));
    }

    @Test
    public void movesSlideAndUndoBringsACaptureBack() throws Exception {
        play("White", "Human", "Easy");
        moves("G1F3 D7D5 E2E4 D5E4 F1E2 A7A6 E1G1");
        Board b = ChessEngine.Current_Board;
        // A rook, 2, on f1 shows that castling moved the rook along with the king.
        assertEquals(2, b.pieces[Board.F1]);
        // The slide animation is over by the time sync returns.
        assertFalse(app.pCanvas.sceneGame.getSprite("sptAnim0").visible);
        // Each tap takes back one ply against a human, so four taps return to the position after
        // G1F3 D7D5 E2E4.
        for (int i = 0; i < 4; i++) {
            tap("btnUndo");
        }
        assertEquals(2, b.pieces[Board.H1]);
        assertEquals(1, b.pieces[Board.E4]);
        assertEquals(-1, b.pieces[Board.D5]);
    }

    @Test
    public void illegalMoveAndCheckAreTold() throws Exception {
        play("White", "Human", "Easy");
        moves("E2E5");
        assertEquals("Illegal move", status());
        // Tapping a piece after the refusal clears the message.
        tap("sptCell" + Board.E2);
        assertEquals("", status());
        moves("E2E4 F7F6 D1H5");
        assertEquals("Check!", status());
    }

    @Test
    public void promotionPadPlaysTheTappedPiece() throws Exception {
        play("White", "Human", "Easy");
        moves("H2H4 G7G5 H4G5 F7F6 G5F6 A7A6 F6E7 A6A5 E7D8");
        assertTrue(MessagePad.isOpen());
        for (String p : new String[] {"btnPromoQ", "btnPromoN", "btnPromoR", "btnPromoB"}) {
            assertTrue(p, shows(p));
        }
        tap("btnPromoN");
        assertFalse(MessagePad.isOpen());
        // Knight is code 3.
        assertEquals(3, ChessEngine.Current_Board.pieces[Board.D8]);
    }

    @Test
    public void undoAndRedoStepToThePlayersTurn() throws Exception {
        play("White", "Computer", "Easy");
        assertFalse(shows("btnUndo") || shows("btnRedo"));
        moves("E2E4");
        assertTrue(shows("btnUndo") && !shows("btnRedo"));
        tap("btnUndo");
        // Against the computer, one undo takes back both the engine's answer and the player's
        // move, from 2 plies to 0.
        assertEquals(0, ChessEngine.mvno);
        assertTrue(!shows("btnUndo") && shows("btnRedo"));
        tap("btnRedo");
        assertEquals(2, ChessEngine.mvno);
        assertTrue(shows("btnUndo") && !shows("btnRedo"));
    }

    @Test
    public void aHumanOpponentTapsTheOtherSide() throws Exception {
        play("White", "Human", "Easy");
        moves("E2E4");
        assertEquals(1, ChessEngine.mvno);
        moves("E7E5");
        assertEquals(2, ChessEngine.mvno);
        assertEquals(-1, ChessEngine.Current_Board.pieces[Board.E5]);
    }

    @Test
    public void checkmateAndStalemateEndTheGame() throws Exception {
        play("White", "Human", "Easy");
        moves("F2F3 E7E5 G2G4 D8H4");
        assertEquals("Checkmate!", status());
        assertTrue(MessagePad.isOpen());
        // Called mid-test to leave the first game before starting the second.
        backToThePage();
        play("White", "Human", "Easy");
        moves("E2E3 A7A5 D1H5 A8A6 H5A5 H7H5 H2H4 A6H6 A5C7 F7F6 C7D7 E8F7 D7B7 D8D3 B7B8 D3H7 B8C8 F7G6 C8E6");
        assertEquals("Stalemate!", status());
        assertTrue(MessagePad.isOpen());
    }

    @Test
    public void noOnTheGameOverPadKeepsTheEndedGame() throws Exception {
        play("White", "Human", "Easy");
        moves("F2F3 E7E5 G2G4 D8H4");
        tap("btnNo");
        assertFalse(MessagePad.isOpen());
        assertSame(app.pCanvas, display.getCurrent());
        assertEquals("Checkmate!", status());
    }

    @Test
    public void quitAsksToSaveAndNoKeepsTheGame() throws Exception {
        play("White", "Human", "Easy");
        moves("E2E4");
        tap("btnQuit");
        tap("btnNo");
        assertSame(app.pCanvas, display.getCurrent());
        assertEquals(1, ChessEngine.mvno);
        tap("btnQuit");
        tap("btnYes");
        // A second Yes/No pad follows the confirmed quit. Yes saves the session, as the record
        // count shows.
        assertTrue(shows("btnYes"));
        tap("btnYes");
        assertSame(app.pPage, display.getCurrent());
        assertEquals(1, records("Session_H_0.txt"));
    }

    @Test
    public void theNextStartOffersTheSavedSession() throws Exception {
        play("White", "Computer", "Normal");
        moves("E2E4");
        tap("btnUndo");
        // Copied after the undo, so it still holds the moves that redo can replay.
        int[] history = ChessEngine.MoveHistory.clone();
        tap("btnQuit");
        tap("btnYes");
        tap("btnYes");
        tap("btnPlay");
        assertTrue(MessagePad.isOpen());
        tap("btnYes");
        assertEquals(0, ChessEngine.mvno);
        // Index 1 is the engine's reply, which reloading keeps for redo.
        assertEquals(history[1], ChessEngine.MoveHistory[1]);
        assertTrue(shows("btnRedo"));
        // Nothing changed since the load: quit leaves at once.
        tap("btnQuit");
        tap("btnYes");
        assertSame(app.pPage, display.getCurrent());
        tap("btnPlay");
        // Declines the saved session, so a new game starts at move 0.
        tap("btnNo");
        assertEquals(0, ChessEngine.mvno);
        tap("btnQuit");
        tap("btnYes");
        // After the offer is declined and the untouched game is quit, that session's store holds
        // no record.
        assertEquals(0, records("Session_W_5.txt"));
    }

    @Test
    public void helpShowsAndATapGoesBack() throws Exception {
        play("White", "Human", "Easy");
        tap("btnHelp");
        assertSame(app.pCanvas.sceneHelp, app.pCanvas.scene);
        tap("sptHelpText");
        assertSame(app.pCanvas.sceneGame, app.pCanvas.scene);
    }
}
