package com.dorrenix.smartbunny2.chess.engine;

/**
 * The search's hash table, keyed by Board.Key: the best move, the score and what the score is
 * (exact, at least, at most) for a position searched to a depth.
 */
public class CompUtil {

    public static final int EXACT = 0;
    public static final int LOWER = 1;
    public static final int UPPER = 2;

    static long[] keys;
    static int[] moves;
    static int[] scores;
    static byte[] depths;
    static byte[] flags;

    public static void ResetHash() {
        keys = null;
    }

    static int Index(long key) {
        if (keys == null) {
            int size = 1 << Comp.Params.HashSize;
            keys = new long[size];
            moves = new int[size];
            scores = new int[size];
            depths = new byte[size];
            flags = new byte[size];
        }
        return (int) key & (keys.length - 1);
    }

    // The slot holding key, or -1.
    static int Probe(long key) {
        int i = Index(key);
        return (keys[i] == key && moves[i] != 0) ? i : -1;
    }

    static void Store(long key, int depth, int flag, int score, int move) {
        int i = Index(key);
        keys[i] = key;
        depths[i] = (byte) depth;
        flags[i] = (byte) flag;
        scores[i] = score;
        moves[i] = move;
    }
}
