package com.dorrenix.smartbunny2.chess.engine;

/**
 * What Moves.DoMove changes and Moves.UndoMove cannot work out from the move itself.
 */
public class Undo {

    // The captured piece's code, 0 when the move took nothing.
    public int capt;
    public int castle;
    public int ep;
    public long Key;
}
