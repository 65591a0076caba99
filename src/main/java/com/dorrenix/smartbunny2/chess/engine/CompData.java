package com.dorrenix.smartbunny2.chess.engine;

/**
 * The computer player's settings, filled by ChessEngine.InitEngine. The search reads Depth,
 * StartDepth, MoveTime (seconds) and HashSize (the hash table holds 1 << HashSize entries).
 */
public class CompData {

    public int Depth;
    public int StartDepth;
    public float MoveTime;
    public int WSkill;
    public int BSkill;
    public int OTime;
    public int Time;
    public int Mps;
    public int Inc;
    public int HashSize;
    public boolean Resign;
}
