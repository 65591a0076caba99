/*
 * Checks the engine's own move choice at each of the canvas's levels: that it answers in time with
 * a move a player could also make, that it wins a hanging queen, mates in one, avoids bait that
 * loses to mate, and plays nothing once it is mated. The positions come from RulesTest's play and
 * setup, and answer reads back the move the engine just recorded.
 */
package com.dorrenix.smartbunny2.chess.engine;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompTest {

    // The canvas's three levels: depth, start depth, move time, skill.
    static final float[][] LEVELS = {{1, 1, 0f, 1}, {2, 2, 0.3f, 5}, {3, 2, 0.5f, 10}};

    static void level(float[] l) {
        // Shutting the engine down first gives every level a fresh engine.
        ChessEngine.UninitEngine();
        ChessEngine.InitEngine((int) l[0], (int) l[1], l[2], (int) l[3]);
    }

    // The engine's move, as "E2E4".
    static String answer() {
        ChessEngine.PerformAction(ChessEngine.ACTION_COMP_MOVE, null);
        // The engine's move is the last entry of MoveHistory.
        int mv = ChessEngine.MoveHistory[ChessEngine.mvno - 1];
        return square(Moves.MFrom(mv)) + square(Moves.MTo(mv));
    }

    static String square(int sq) {
        // Rank 0 is the eighth rank, so a square on file 4, rank 6, is named "E2".
        return "" + (char) ('A' + Board.File(sq)) + (char) ('8' - Board.Rank(sq));
    }

    @Test
    public void answersWithALegalMoveAtEachLevel() {
        for (float[] l : LEVELS) {
            level(l);
            RulesTest.play("E2E4");
            long start = System.currentTimeMillis();
            String mv = answer();
            assertTrue(System.currentTimeMillis() - start < 5000);
            // Taken back, the same move is accepted from a player.
            ChessEngine.PerformAction(ChessEngine.ACTION_UNDO, null);
            assertNotEquals(ChessEngine.RESULT_ILLEGAL_MOVE, RulesTest.move(mv));
        }
    }

    @Test
    public void takesAHangingQueenAndMatesInOne() throws Exception {
        for (float[] l : LEVELS) {
            level(l);
            RulesTest.setup("4k3/8/8/3q4/8/8/3R4/4K3", ChessEngine.SIDE_WHITE);
            assertEquals("D2D5", answer());
            // The engine is set up again so the mate position starts from a fresh engine.
            level(l);
            RulesTest.setup("6k1/5ppp/8/8/8/8/5PPP/R5K1", ChessEngine.SIDE_WHITE);
            assertEquals("A1A8", answer());
        }
    }

    @Test
    public void doesNotTakeBaitThatLosesToMateInOne() throws Exception {
        // Qxa5 leaves the back rank to Re8 mate.
        for (int i = 1; i < 3; i++) {
            level(LEVELS[i]);
            RulesTest.setup("3q2k1/5ppp/8/N7/8/8/5PPP/4R1K1", ChessEngine.SIDE_BLACK);
            assertNotEquals("D8A5", answer());
        }
    }

    @Test
    public void playsNothingWithoutALegalMove() {
        level(LEVELS[1]);
        RulesTest.play("F2F3 E7E5 G2G4 D8H4");
        assertEquals(ChessEngine.RESULT_CHECKMATE, ChessEngine.PerformAction(ChessEngine.ACTION_COMP_MOVE, null));
        // The count stays at 4, so nothing was recorded.
        assertEquals(4, ChessEngine.mvno);
    }
}
