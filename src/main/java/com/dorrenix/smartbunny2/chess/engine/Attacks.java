package com.dorrenix.smartbunny2.chess.engine;

import com.dorrenix.minifc.ministl.MathUtil;

/**
 * Attack generation and static exchange evaluation routines
 */
public class Attacks {
  
  // The number of pawns on the board at the last GenerateAttacks() call:
  public static int PawnCount;

  // Get a bb of all pieces (both colors) attacking a square
  public static long AttacksTo( Board b, int target_sq ) {
    long occupancy, attackers;
    int sq_file = Board.File( target_sq );
    int sq_rank = Board.Rank( target_sq );

    // Start with Pawn Attacks: a black pawn attacks the target from where a white pawn on the
    // target would attack, and the other way round.
    attackers = b.BlackPawns & BoardMapping.WhitePawnAttacks[target_sq];
    attackers |= b.WhitePawns & BoardMapping.BlackPawnAttacks[target_sq];

    // Add Knight Attacks
    attackers |= (b.BlackKnights|b.WhiteKnights) & 
      BoardMapping.KnightMoves[target_sq];

    // Add King Attacks
    attackers |= (BoardMapping.Mask[b.BlackKing]|
      BoardMapping.Mask[b.WhiteKing]) & BoardMapping.KingMoves[target_sq];

    // Create Line-Attack Masks
    long rook_attackers = b.BlackRooks | b.BlackQueens | b.WhiteRooks | b.WhiteQueens;
    long bishop_attackers = b.BlackBishops | b.BlackQueens | b.WhiteBishops | b.WhiteQueens;

    // The table lookup is skipped when no rook or queen stands on this rank.
    if( (BoardMapping.RankMask[sq_rank]&rook_attackers) != 0 ) {
      // Shifting by rank*8 brings that rank's eight bits to the bottom. For rank 2 the shift is
      // 16, and the index falls in 0..255.
      occupancy = (b.All >>> (sq_rank<<3)) & 0xFF;
      attackers |= BoardMapping.RankAttacks[target_sq][(int)(occupancy&0xFFFF)]&rook_attackers;
    }
    if( (BoardMapping.FileMask[sq_file]&rook_attackers) != 0  ) {
      // The same byte extraction on R90, keyed by file, gives the index for FileAttacks.
      occupancy = (b.R90 >>> (sq_file<<3)) & 0xFF;
      attackers |= rook_attackers & BoardMapping.FileAttacks[target_sq][(int)(occupancy&0xFFFF)];
    }

    // Sliding Piece Attacks on the diagonals, looked up
    // from the rotated bitboards
    if( (BoardMapping.DiagMask_a1h8[target_sq]&bishop_attackers) != 0  ) {
      // Diagonals differ in length, so each square has its own shift and occupancy mask into R45
      // or L45.
      occupancy = (b.R45 >>> BoardMapping.DiagShifts_a1h8[target_sq]) & BoardMapping.DiagOccMask_a1h8[target_sq];
      attackers |= BoardMapping.DiagAttacks_a1h8[target_sq][(int)(occupancy&0xFFFF)]&bishop_attackers;
    }
    if( (BoardMapping.DiagMask_a8h1[target_sq]&bishop_attackers) != 0 ) {
      occupancy = (b.L45 >>> BoardMapping.DiagShifts_a8h1[target_sq]) & BoardMapping.DiagOccMask_a8h1[target_sq];
      attackers |= BoardMapping.DiagAttacks_a8h1[target_sq][(int)(occupancy&0xFFFF)]&bishop_attackers;
    }

    return attackers;
  }

  // Figures out who owns a square, using the least valuable
  // kind of piece that attacks it.
  // Returns:
  //  The number of white attackers minus the number of black
  //  attackers of the first kind present, checked in the order
  //  pawns, minor pieces, rooks, queens.
  //  2 if none of these attack the square.
  public static int EvaluateOwnership( Board b, int sq ) {
    long attackers;

    attackers = AttacksTo( b, sq );

    // Only the cheapest kind of attacker present decides. One white pawn against two black knights
    // gives 1, and the knights are ignored.
    if(((b.WhitePawns | b.BlackPawns)&attackers)!=0) {
      return BitboardUtil.Count(b.WhitePawns&attackers)-BitboardUtil.Count(attackers&b.BlackPawns);
    }

    if(((b.WhiteBishops | b.WhiteKnights | b.BlackBishops | b.BlackKnights) & attackers)!=0) {
      return BitboardUtil.Count((b.WhiteBishops | b.WhiteKnights)&attackers)-BitboardUtil.Count(attackers&(b.BlackBishops | b.BlackKnights));
    }

    if(((b.WhiteRooks | b.BlackRooks)&attackers)!=0) {
      return BitboardUtil.Count(b.WhiteRooks&attackers)-BitboardUtil.Count(attackers&b.BlackRooks);
    }

    if(((b.WhiteQueens | b.BlackQueens)&attackers)!=0) {
      return BitboardUtil.Count(b.WhiteQueens&attackers)-BitboardUtil.Count(attackers&b.BlackQueens);
    }
    // No pawn, minor piece, rook or queen attacks the square. A square attacked only by kings also
    // ends here.
    return 2;
  }

  // The GenerateAttacks() routine fills the WAttacks and
  //  BAttacks arrays of the board with the number of white
  //  and black pieces attacking each square.
  public static void GenerateAttacks( Board b ) {
    long to_check;
    int sq, t_sq;
    int f, r;
    int o;

    to_check = b.All;

    // Initialize
    for(o=0;o<b.WAttacks.length;o++) {
        // Both arrays are cleared in one loop over WAttacks, so BAttacks must be at least as long.
        b.WAttacks[o]=b.BAttacks[o]=0;
    }

    // Recomputed on every call from the current pawn bitboards.
    PawnCount=BitboardUtil.Count(b.BlackPawns|b.WhitePawns);
    while( to_check != 0L ) {
      sq = BitboardUtil.FirstPiece( to_check );
      // NOTE: t_sq is sq converted to an index in the
      //       attack arrays, whose ranks are 12 wide

      f = Board.File(sq); r = Board.Rank(sq);
      // The padded layout has 12 squares per rank, so +1 is one file and +12 is one rank. Knight,
      // king and pawn offsets can overshoot an edge by up to two files, and that lands in one of
      // the four extra columns instead of wrapping onto a real square.
      t_sq = BoardMapping.ConvertSq[sq];
      switch( b.pieces[sq] ) {
          case 1: // white pawn
                // -11 and -13 are the two diagonal neighbours one rank lower in the padded array.
                // Black pawns mark the pair one rank higher.
                b.WAttacks[t_sq-13]++; b.WAttacks[t_sq-11]++;
                break;
          case -1: // black pawn
                b.BAttacks[t_sq+13]++; b.BAttacks[t_sq+11]++; 
                break;
          case 2: // white rook
            for(o=1;o+f<8;o++){
                // The square is counted before the blocker test, so the first occupied square on
                // each ray is counted too, whichever colour stands there.
                b.WAttacks[t_sq+o]++;
                if(b.pieces[sq+o]!=0) break;
            }
            for(o=1;f-o>=0;o++){
                b.WAttacks[t_sq-o]++;
                if(b.pieces[sq-o]!=0) break;
            }
            for(o=1;r+o<8;o++){
                b.WAttacks[t_sq+o*12]++;
                if(b.pieces[sq+(o<<3)]!=0) break;
            }
            for(o=1;r-o>=0;o++){
                b.WAttacks[t_sq-o*12]++;
                if(b.pieces[sq-(o<<3)]!=0) break;
            }
            break;
          case -2: // black rook
            for(o=1;o+f<8;o++){
                b.BAttacks[t_sq+o]++;
                if(b.pieces[sq+o]!=0) break;
            }
            for(o=1;f-o>=0;o++){
                b.BAttacks[t_sq-o]++;
                if(b.pieces[sq-o]!=0) break;
            }
            for(o=1;r+o<8;o++){
                b.BAttacks[t_sq+o*12]++;
                if(b.pieces[sq+(o<<3)]!=0) break;
            }
            for(o=1;r-o>=0;o++){
                b.BAttacks[t_sq-o*12]++;
                if(b.pieces[sq-(o<<3)]!=0) break;
            }
            break;
          case 3: // white knight
            // In the padded layout, ±23 and ±25 are two ranks and one file away, and ±10 and ±14
            // are one rank and two files away.
            b.WAttacks[t_sq-23]++;
            b.WAttacks[t_sq-10]++;b.WAttacks[t_sq+14]++;
            b.WAttacks[t_sq+25]++;b.WAttacks[t_sq+23]++;
            b.WAttacks[t_sq+10]++;b.WAttacks[t_sq-14]++;
            b.WAttacks[t_sq-25]++;
            break;
          case -3: // black knight
            b.BAttacks[t_sq-23]++;
            b.BAttacks[t_sq-10]++;b.BAttacks[t_sq+14]++;
            b.BAttacks[t_sq+25]++;b.BAttacks[t_sq+23]++;
            b.BAttacks[t_sq+10]++;b.BAttacks[t_sq-14]++;
            b.BAttacks[t_sq-25]++;
            break;
          case 4: // white bishop
            o=sq-9;
            // In 0..63 indexing, -9 is one rank down and one file left. A result on file 7 has
            // wrapped past file 0, so the test ends the ray. The -7 and +9 rays stop on file 0 for
            // the same reason, and +7 on file 7.
            while(o>=0&&(o+1&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=9;
            }
            o=sq-7;
            while(o>=0&&(o&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=7;
            }
            o=sq+9;
            while(o<64&&(o&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=9;
            }
            o=sq+7;
            while(o<64&&(o+1&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=7;
            }
            break;
          case -4: // black bishop
            o=sq-9;
            while(o>=0&&(o+1&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=9;
            }
            o=sq-7;
            while(o>=0&&(o&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=7;
            }
            o=sq+9;
            while(o<64&&(o&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=9;
            }
            o=sq+7;
            while(o<64&&(o+1&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=7;
            }
            break;
          case 5: // white queen
            o=sq-9;
            while(o>=0&&(o+1&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=9;
            }
            o=sq-7;
            while(o>=0&&(o&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=7;
            }
            o=sq+9;
            while(o<64&&(o&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=9;
            }
            o=sq+7;
            while(o<64&&(o+1&7)!=0){
                b.WAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=7;
            }

            // A queen adds the rook rays to the bishop rays above.
            for(o=1;o+f<8;o++){
                b.WAttacks[t_sq+o]++;
                if(b.pieces[sq+o]!=0) break;
            }
            for(o=1;f-o>=0;o++){
                b.WAttacks[t_sq-o]++;
                if(b.pieces[sq-o]!=0) break;
            }
            for(o=1;r+o<8;o++){
                b.WAttacks[t_sq+o*12]++;
                if(b.pieces[sq+(o<<3)]!=0) break;
            }
            for(o=1;r-o>=0;o++){
                b.WAttacks[t_sq-o*12]++;
                if(b.pieces[sq-(o<<3)]!=0) break;
            }
            break;
          case -5: // black queen
            o=sq-9;
            while(o>=0&&(o+1&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=9;
            }
            o=sq-7;
            while(o>=0&&(o&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o-=7;
            }
            o=sq+9;
            while(o<64&&(o&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=9;
            }
            o=sq+7;
            while(o<64&&(o+1&7)!=0){
                b.BAttacks[BoardMapping.ConvertSq[o]]++;
                if(b.pieces[o]!=0) break;
                o+=7;
            }

            for(o=1;o+f<8;o++){
                b.BAttacks[t_sq+o]++;
                if(b.pieces[sq+o]!=0) break;
            }
            for(o=1;f-o>=0;o++){
                b.BAttacks[t_sq-o]++;
                if(b.pieces[sq-o]!=0) break;
            }
            for(o=1;r+o<8;o++){
                b.BAttacks[t_sq+o*12]++;
                if(b.pieces[sq+(o<<3)]!=0) break;
            }
            for(o=1;r-o>=0;o++){
                b.BAttacks[t_sq-o*12]++;
                if(b.pieces[sq-(o<<3)]!=0) break;
            }
            break;
          case 6: // white king
            // The king marks all eight neighbours: ±1 for files, ±12 for ranks, and ±11 and ±13
            // for diagonals.
            b.WAttacks[t_sq-11]++;
            b.WAttacks[t_sq+13]++;b.WAttacks[t_sq-13]++;
            b.WAttacks[t_sq+11]++;b.WAttacks[t_sq+1]++;
            b.WAttacks[t_sq-1]++;b.WAttacks[t_sq-12]++;
            b.WAttacks[t_sq+12]++;
            break;
          case -6: // black king
            b.BAttacks[t_sq-11]++;
            b.BAttacks[t_sq+13]++;b.BAttacks[t_sq-13]++;
            b.BAttacks[t_sq+11]++;b.BAttacks[t_sq+1]++;
            b.BAttacks[t_sq-1]++;b.BAttacks[t_sq-12]++;
            b.BAttacks[t_sq+12]++;
            break;
          default:
            break;
      }
      to_check = ChessUtil.RemoveFirst( to_check );
    }
  }

  // When the piece on 'from' moves toward 'to', a sliding piece
  //  behind it may gain an X-ray attack on 'to'. This routine
  //  adds such an attacker to the attacks.
  //  Piece types: 0 empty, 2 rook, 4 bishop, 5 queen.
  public static long ReevaluateAttacks( Board b, long attacks, int from, int to ) {
    int from_f = Board.File(from), from_r = Board.Rank(from);
    int to_f = Board.File(to), to_r = Board.Rank(to);

    // Same rank: look behind for a rook or queen
    if( to_r == from_r ) {
      if( to_f < from_f ) {
        // Walk toward higher files. Wrapping onto the next rank drops the file to 0, which ends
        // the walk.
        for( int sq=from+1; Board.File(sq)>from_f; sq++)
          switch( Piece.PType(b.pieces[sq]) ) {
            case 2:
            case 5:
              // Only the first piece behind the mover counts. A rook or queen of either colour is
              // added, and any other piece closes the line. SEE picks attackers by colour
              // afterwards.
              attacks |= BoardMapping.Mask[sq]; return attacks;
            case 0:
              break;
            default:
              return attacks;
          }
      }
      if( to_f > from_f ) {
        // Mirror of the walk above: wrapping to the previous rank gives file 7, which ends the
        // loop.
        for( int sq=from-1; Board.File(sq)<from_f; sq--)
          switch( Piece.PType(b.pieces[sq]) ) {
            case 2:
            case 5:
              attacks |= BoardMapping.Mask[sq]; return attacks;
            case 0:
              break;
            default:
              return attacks;
          }
      }
      return attacks;
    }

    // Same file: look behind for a rook or queen
    if( from_f == to_f ) {
      if( from_r < to_r ) {
        for( int sq=from-8; sq>=0; sq-=8 )
          switch( Piece.PType(b.pieces[sq]) ) {
            case 2:
            case 5:
              attacks |= BoardMapping.Mask[sq]; return attacks;
            case 0:
              break;
            default:
              return attacks;
          }
      }
      if( from_r > to_r ) {
        for( int sq=from+8; sq<64; sq+=8 )
          switch( Piece.PType(b.pieces[sq]) ) {
            case 2:
            case 5:
              attacks |= BoardMapping.Mask[sq]; return attacks;
            case 0:
              break;
            default:
              return attacks;
          }
      }
      return attacks;
    }

    // Same diagonal: look behind for a bishop or queen
    int f_diff = to_f - from_f;
    int r_diff = to_r - from_r;

    // If not on a diagonal...just leave
    if( MathUtil.abs(f_diff)!=MathUtil.abs(r_diff) )
      return attacks;

    // Behind, toward lower files and ranks
    if( f_diff > 0 && r_diff > 0 )
      for( int sq=from-9; sq>=0&&Board.File(sq)<from_f; sq-=9)
        switch( Piece.PType(b.pieces[sq]) ) {
          case 4:
          case 5:
            attacks |= BoardMapping.Mask[sq];
            return attacks;
          case 0:
            break;
          default:
            return attacks;
        }
    // Behind, toward lower files and higher ranks
    if( f_diff > 0 && r_diff < 0 )
      for( int sq=from+7; sq<64&&Board.File(sq)<from_f; sq+=7)
        switch( Piece.PType(b.pieces[sq]) ) {
          case 4:
          case 5:
            attacks |= BoardMapping.Mask[sq];
            return attacks;
          case 0:
            break;
          default:
            return attacks;
        }

    // Behind, toward higher files and lower ranks
    if( f_diff < 0 && r_diff > 0 )
      for( int sq=from-7; sq>=0&&Board.File(sq)>from_f; sq-=7)
        switch( Piece.PType(b.pieces[sq]) ) {
          case 4:
          case 5:
            attacks |= BoardMapping.Mask[sq];
            return attacks;
          case 0:
            break;
          default:
            return attacks;
        }

    // Behind, toward higher files and ranks
    if( f_diff < 0 && r_diff < 0 )
      for( int sq=from+9; sq<64&&Board.File(sq)>from_f; sq+=9)
        switch( Piece.PType(b.pieces[sq]) ) {
          case 4:
          case 5:
            attacks |= BoardMapping.Mask[sq];
            return attacks;
          case 0:
            break;
          default:
            return attacks;
        }

    return attacks;
  }

  // SEE (Static Exchange Evaluation)
  // NOTE:
  //   Evaluates moving the piece on 'from' to 'to',
  //   promoting to piece type 'promo' if it isn't 0.
  //   Sliding pieces behind the capturers gain X-ray attacks.
  public static int SEE( Board b, int from, int to, int promo ) {
    int sq;
    int attacking_color;
    long attacks;
    // 32 slots cover every piece that can be on the board, so the capture chain cannot outgrow the
    // array.
    int captures[] = new int[32];
    int first_value;
    int sign;
    int c;

    // The color doing the initial attack (0 white, 1 black)
    attacking_color = 0;
    if( b.pieces[from] < 0 ) {
      attacking_color = 1;
    }

    attacks = AttacksTo( b, to );
    // The balance starts with whatever the first move takes. An empty target reads PieceValue[0].
    captures[0] = BoardMapping.PieceValue[Piece.PType(b.pieces[to])];
    // Value of the piece standing on the target square after the move
    first_value = BoardMapping.PieceValue[Piece.PType(b.pieces[from])];

    // Remove the moving piece from the attackers
    if( (attacks&BoardMapping.Mask[from])!=0) {
      // The mover may not attack 'to' at all, as in a quiet pawn push, so the removal is guarded.
      attacks = ChessUtil.Remove( attacks, from );
    }
    // A promoting pawn arrives as the promoted piece, so the first recapture wins that piece's
    // value.
    first_value = promo!=0?BoardMapping.PieceValue[promo]:first_value;

    // Okay, evaluate X-Rays here
    if( (BoardMapping.QueenRays[to]&BoardMapping.Mask[from])!=0 )
      attacks = ReevaluateAttacks( b, attacks, from, to );

    // The first recapture belongs to the other side, so the sequence starts with the opponent and
    // a negative sign.
    attacking_color = ChessUtil.Opponent(attacking_color);
    sign = -1;
    c = 1;
    // Each pass stores the running balance for the first mover after c recaptures. sign is -1 on
    // the opponent's turns, so what they win is subtracted. The loop ends once the side to move
    // has no attacker left, even if the other side still has some.
    while( attacks != 0 ) {
      // Find the least valuable attacking piece
      if( attacking_color == 0 ) {
        if((b.WhitePawns&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.WhitePawns&attacks);
        } else if ((b.WhiteKnights&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.WhiteKnights&attacks);
        } else if ((b.WhiteBishops&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.WhiteBishops&attacks);
        } else if ((b.WhiteRooks&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.WhiteRooks&attacks);
        } else if ((b.WhiteQueens&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.WhiteQueens&attacks);
        } else if ((attacks&BoardMapping.Mask[b.WhiteKing])!=0) {
          // The king is tried only after every other attacker of its colour.
          sq = b.WhiteKing;
        } else break;
      } else {
        if ((b.BlackPawns&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.BlackPawns&attacks);
        } else if ((b.BlackKnights&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.BlackKnights&attacks);
        } else if ((b.BlackBishops&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.BlackBishops&attacks);
        }else if ((b.BlackRooks&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.BlackRooks&attacks);
        }
        else if ((b.BlackQueens&attacks)!=0) {
          sq = BitboardUtil.FirstPiece(b.BlackQueens&attacks);
        } else if ((attacks&BoardMapping.Mask[b.BlackKing])!=0) {
          sq = b.BlackKing;
        } else break;
      }

      // Add the capture, alternating the side that gains
      captures[c] = sign*first_value+captures[c-1];
      // This piece now stands on 'to', so its value is what the next capturer wins.
      first_value = BoardMapping.PieceValue[Piece.PType(b.pieces[sq])];

      // remove piece from attacking..
      attacks = ChessUtil.Remove( attacks, sq );

      // Deal with XRays
      if( (BoardMapping.QueenRays[to]&BoardMapping.Mask[sq])!=0 )
        attacks = ReevaluateAttacks( b, attacks, sq, to );

      // swap sides...
      attacking_color = ChessUtil.Opponent(attacking_color);
      sign = -sign;
      c++;
    }

    // Now the minimax over the capture sequence begins...

    int mini = (c&1)!=0?1:-1;
    // Work back from the last capture. At index k, the side that made capture k may also decline
    // it, so odd k (the opponent) takes the minimum and even k takes the maximum. With pawn 100
    // and knight 300, a pawn taking a knight defended by a pawn gives captures {300, 200} and c of
    // 2, so mini is -1 and captures[0] becomes 200.
    while(--c!=0) {
      if( mini==-1 && captures[c]<captures[c-1])
        captures[c-1]=captures[c];
      else
      if( mini==1&&captures[c]>captures[c-1])
        captures[c-1]=captures[c];
      mini=-mini;
    }

    // Promotion also gains the new piece's value minus a pawn's (type 1), added on top of the
    // exchange result.
    return promo!=0?captures[0]+BoardMapping.PieceValue[promo]-BoardMapping.PieceValue[1]:captures[0];
  }
}
