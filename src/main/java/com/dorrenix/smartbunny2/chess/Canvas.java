/*
 * Turns taps on a 64-cell board into coordinate move strings for the static ChessEngine, and
 * mirrors the engine's results into sprites, status text and dialogs. performEngineAction is the
 * hub: it snapshots the board, calls the engine, slides the moved piece while render draws the
 * snapshot, then handleMoveResult refreshes the buttons and status. An accepted human move
 * triggers the computer's reply unless opponentType is 1. Dialog answers come back through
 * onClose, keyed by caller name: promotion choice, game over, quit, save and load. templateOnLoad
 * must run first, since it reads settings, initializes the engine, binds sprites and textures and
 * opens the record store; templateOnUnload closes the store and uninitializes the engine.
 */
package com.dorrenix.smartbunny2.chess;

import com.dorrenix.minifc.gameengine.Texture;
import com.dorrenix.minifc.gameengine.gui.MessagePad;
import com.dorrenix.minifc.gameengine.sprite.SceneSprite;
import com.dorrenix.minifc.gameengine.sprite.Sprite;
import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Desktop;
import com.dorrenix.minifc.miniawt.Window;
import com.dorrenix.minifc.miniawt.gdi.Color;
import com.dorrenix.minifc.ministl.Properties;
import com.dorrenix.minifc.ministl.StrBuf;
import com.dorrenix.minifc.ministl.StringUtil;
import com.dorrenix.smartbunny2._gamebase.GenericApp;
import com.dorrenix.smartbunny2._gamebase.GenericCanvas;
import com.dorrenix.smartbunny2._gamebase.Slideable;
import com.dorrenix.smartbunny2.chess.engine.Board;
import com.dorrenix.smartbunny2.chess.engine.ChessEngine;
import com.dorrenix.smartbunny2.chess.engine.ChessUtil;
import com.dorrenix.smartbunny2.chess.engine.Moves;
import com.dorrenix.smartbunny2.chess.engine.Piece;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game screen: one cell sprite per engine square (0..63), move slides, and one saved session per
 * side and skill level.
 */
public class Canvas extends GenericCanvas {

	/**
	 * Set by a stalemate or checkmate result and cleared by undo; while set, taps on cells are
	 * ignored.
	 */
	private boolean gameOver;
	/**
	 * Set when "Check!" is shown, so a following illegal move keeps that text instead of "Illegal
	 * move"; a normal result clears it.
	 */
	private boolean inCheck;
	/**
	 * Together with savedMoveNo, decides in shouldPromptSave whether there is anything worth
	 * saving.
	 */
	private boolean humanMoved;

	private int playerSide;
	/**
	 * With value 1 no computer reply is started and the undo and redo buttons step one move at a
	 * time.
	 */
	private int opponentType;

	/**
	 * 0 makes render draw the live engine board; 2 makes it draw boardSnapshot while a slide runs.
	 */
	private int animState;
	/**
	 * Move number at game start or after loading, the baseline for the save prompt.
	 */
	private int savedMoveNo;
	/**
	 * Highlighted source square, or -1 for none.
	 */
	private int selectedSquare;
	private int whiteCellColor;
	private int blackCellColor;
	private int brightPieceColor;

	private RecordStore recordStore;

	private Sprite undoButton;
	private Sprite redoButton;
	private Sprite turnFlag;
	private Sprite statusBar;

	/**
	 * Four coordinate characters plus an optional promotion letter; unused slots hold '\0', which
	 * trim removes.
	 */
	private char[] moveText = new char[6];
	/**
	 * Position before the last action, with source squares blanked by slidePiece so a sliding
	 * piece is not also drawn on its start cell.
	 */
	private int[] boardSnapshot = new int[64];

	/**
	 * Index 0 carries the moved piece (or the rook when castling), index 1 the castling king.
	 */
	private Sprite[] animSprites = new Sprite[2];
	/**
	 * Created lazily by onMessagePadOpen and reset to null on each template load.
	 */
	private Sprite[] promoSprites = new Sprite[4];
	private Sprite[] cellSprites = new Sprite[64];

	/**
	 * First index is the side as given by sideOf or Current_Board.side, with row 0 loaded from the
	 * White textures; second index is piece type minus one.
	 */
	private Texture[][] pieceTextures = new Texture[2][6];

	private Slideable slideable;

	public Canvas(GenericApp app) {
		super(app);
		slideable = null;
	}

	/**
	 * For example "E2E4" or, after a promotion choice, "E7E8Q".
	 */
	private void submitMove() {
		String move = new String(moveText).trim();
		if (ChessEngine.output) {
			Application.println(move);
		}
		performEngineAction(ChessEngine.ACTION_HUMAN_MOVE, move);
	}

	private void resetCellColor(int i) {
		// Light squares get the template colour; dark squares get blackCellColor, which
		// templateOnLoad sets to -1.
		int color = (!Board.IsWhiteSquare(i)) ? blackCellColor : whiteCellColor;
		cellSprites[i].colorBright = color;
		cellSprites[i].color = color;
	}

	/**
	 * from and to are the king's squares of the forward move; on undo both slides run backwards,
	 * so white's E1 to G1 undoes as rook F1 to H1 and king G1 to E1.
	 */
	private void setupCastleAnimation(int state, int from, int to) {
		int rookFrom;
		int rookTo;
		// The king's target picks the rook. Any other target (C8) takes the default.
		switch (to) {
			case Board.G8:
				rookFrom = Board.H8;
				rookTo = Board.F8;
				break;
			case Board.C1:
				rookFrom = Board.A1;
				rookTo = Board.D1;
				break;
			case Board.G1:
				rookFrom = Board.H1;
				rookTo = Board.F1;
				break;
			default:
				rookFrom = Board.A8;
				rookTo = Board.D8;
				break;
		}
		if (state == ChessEngine.ACTION_UNDO) {
			slidePiece(animSprites[0], rookTo, rookFrom);
			slidePiece(animSprites[1], to, from);
		} else {
			slidePiece(animSprites[0], rookFrom, rookTo);
			slidePiece(animSprites[1], from, to);
		}
	}

	private void performEngineAction(int state, String param) {
		// Copy taken before the engine changes the board, so the animation can show the old
		// position.
		for (int i = 0; i < 64; i++) {
			boardSnapshot[i] = ChessEngine.Current_Board.pieces[i];
		}
		int result = ChessEngine.PerformAction(state, param);
		if (result != ChessEngine.RESULT_ILLEGAL_MOVE) {
			int historyMove;
			int to;
			int from;
			// After an undo, mvno already points at the undone move and the squares swap so the
			// slide runs backwards; after any other action, the move just made is at mvno-1.
			if (state == ChessEngine.ACTION_UNDO) {
				historyMove = ChessEngine.MoveHistory[ChessEngine.mvno];
				from = Moves.MTo(historyMove);
				to = Moves.MFrom(historyMove);
			} else {
				historyMove = ChessEngine.MoveHistory[ChessEngine.mvno-1];
				from = Moves.MFrom(historyMove);
				to = Moves.MTo(historyMove);
			}
			if (pApp.disableAllAnimation) {
				selectSquare(-1);
			} else {
				animState = 2;
				if (Moves.IsCastle(historyMove)) {
					// from and to were swapped for undo, so they are passed back in forward order.
					if (state == ChessEngine.ACTION_UNDO) {
						setupCastleAnimation(state, to, from);
					} else {
						setupCastleAnimation(state, from, to);
					}
				} else {
					slidePiece(animSprites[0], from, to);
					if (state == ChessEngine.ACTION_UNDO) {
						// The captured piece is put back into the snapshot so it shows while the
						// mover slides away.
						int capturedPiece = ChessEngine.UndoHistory[ChessEngine.mvno].capt;
						if (Moves.IsPromote(historyMove) != 0) {
							// The sprite copied the promoted piece's texture from the cell, so it
							// is turned back into a pawn of the side that is to move again.
							animSprites[0].texture = pieceTextures[ChessEngine.Current_Board.side][0];
						}
						if (capturedPiece != 0) {
							boolean isEP = Moves.IsEP(historyMove);
							// For en passant the captured pawn stood one rank off the destination;
							// white adds 8, e.g. undoing a capture on D6 restores the pawn on D5.
							int capturedSquare = from + (isEP ? ChessEngine.Current_Board.side == ChessEngine.SIDE_WHITE ? 1 : -1 : 0) * 8;
							boardSnapshot[capturedSquare] = capturedPiece;
						}
					}
				}
				selectSquare(-1);
				// Once perform returns, the sprites are hidden and animState is reset, so render
				// goes back to the live board.
				slideable.perform(3, false);

				for (int i = 0; i < 2; i++) {
					animSprites[i].visible = false;
				}
				animState = 0;
			}
			sceneGame.focusedItem = cellSprites[to];
			if (ChessEngine.output) {
				ChessEngine.Current_Board.PrintBoard();
			}
		}
		// Also runs for illegal moves so the status text and buttons update.
		handleMoveResult(result);
		if (result != ChessEngine.RESULT_ILLEGAL_MOVE && state == ChessEngine.ACTION_HUMAN_MOVE) {
			humanMoved = true;
			if (opponentType != 1 && !gameOver) {
				// The computer's move goes through this same method as ACTION_COMP_MOVE, which
				// does not start another turn.
				startEngineTurn();
			}
		}
	}

	private void slidePiece(Sprite sprite, int from, int to) {
		Sprite fromSprite = cellSprites[from];
		Sprite toSprite = cellSprites[to];
		sprite.setLocation(fromSprite.x, fromSprite.y);
		sprite.setTextures(fromSprite.texture, fromSprite.texture, null);
		// The highlight colour is kept only when the piece slides from the selected cell;
		// otherwise -1.
		sprite.color = from == selectedSquare ? fromSprite.color : -1;
		sprite.visible = true;
		sceneGame.focusedItem = sprite;
		slideable.addSlidingObject(sprite, toSprite.x, toSprite.y);
		// Blanks the start cell in the snapshot so the piece is drawn only by the sliding sprite.
		boardSnapshot[from] = 0;
	}

	private void setStatus(String text) {
		statusBar.setText(text);
		// Updates right after setting the text, so "Thinking..." is requested before the engine
		// call that follows it.
		update();
	}

	private void startEngineTurn() {
		setStatus("Thinking...");
		performEngineAction(ChessEngine.ACTION_COMP_MOVE, null);
	}

	private void selectSquare(int square) {
		if (selectedSquare != -1) {
			resetCellColor(selectedSquare);
		}
		if (square != -1) {
			// Both colour fields are set so the highlight also shows on the bright variant.
			cellSprites[square].colorBright = brightPieceColor;
			cellSprites[square].color = brightPieceColor;
		}
		selectedSquare = square;
	}

	private static int sideOf(int piece) {
		// The sign of a piece code gives its side: positive is white, negative is black, 0 is an
		// empty square.
		return piece == 0 ? ChessEngine.SIDE_NEUTRAL : piece > 0 ? ChessEngine.SIDE_WHITE : ChessEngine.SIDE_BLACK;
	}

	private void resetTurnState() {
		// When the player is black against the computer and no move exists yet, the engine opens
		// the game.
		if (opponentType != 1 && playerSide == ChessEngine.SIDE_BLACK && ChessEngine.MoveHistory[0] == -1) {
			startEngineTurn();
		}
		humanMoved = false;
		savedMoveNo = ChessEngine.mvno;
	}

	private static char fileChar(int square) {
		// File 0 gives 'A', file 7 gives 'H'.
		return (char) ('A' + Board.File(square));
	}

	/**
	 * Returns false when nothing changed since the baseline, letting the caller exit at once;
	 * otherwise the SAVE_SESSION answer in onClose handles the exit.
	 */
	private boolean shouldPromptSave() {
		if (!humanMoved && ChessEngine.mvno == savedMoveNo) {
			return false;
		}
		MessagePad.open(this, LT_TEXT("SAVE_SESSION", "Save session?"), Application.getApplicationName(),
				"SAVE_SESSION", 2, this);
		return true;
	}

	private static char rankChar(int square) {
		// Rank 0 gives '8' and rank 7 gives '1'.
		return (char) ('8' - Board.Rank(square));
	}

	/**
	 * The record reads "mvno;m1,m2,...,": every stored move is replayed, then moves are undone
	 * back to mvno so the rest stays available to redo. For "3;a,b,c,d,e," five moves are replayed
	 * and two undone.
	 */
	private void loadSession() {
		try {
			RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
			String[] split = StringUtil.strsplit(new String(recordStore.getRecord(enumerator.nextRecordId())), ';');
			int newMoveNumber = Integer.parseInt(split[0]);
			split = StringUtil.strsplit(split[1], ',');
			for (int i = 0; i < split.length; i++) {
				ChessEngine.DoMove(Integer.parseInt(split[i]));
				split[i] = null;
			}
			while (ChessEngine.mvno > newMoveNumber) {
				ChessEngine.PerformAction(ChessEngine.ACTION_UNDO, null);
			}
			handleMoveResult(ChessUtil.GetResult());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMoveResult(int result) {
		turnFlag.status = ChessEngine.Current_Board.side;
		// Against the computer with the player on black, the engine's opening move cannot be
		// undone on its own, so undo needs mvno above 1.
		undoButton.visible = ChessEngine.mvno > (opponentType != 1 && playerSide != ChessEngine.SIDE_WHITE ? 1 : 0);
		// Redo shows only when history holds a move at the current number; mvno 999 hides it
		// without reading history.
		redoButton.visible = ChessEngine.mvno != 999 && ChessEngine.MoveHistory[ChessEngine.mvno] != -1;
		update();
		switch (result) {
			case ChessEngine.RESULT_ILLEGAL_MOVE:
				if (inCheck) {
					break;
				}
				setStatus("Illegal move");
				break;
			case ChessEngine.RESULT_NORMAL:
				inCheck = false;
				setStatus("");
				break;
			case ChessEngine.RESULT_CHECK:
				// A check on the computer's side is not announced and does not set inCheck.
				if (opponentType != 1 && ChessEngine.Current_Board.side != playerSide) {
					break;
				}
				inCheck = true;
				setStatus("Check!");
				break;
			case ChessEngine.RESULT_STALEMATE:
				gameOver = true;
				setStatus("Stalemate!");
				MessagePad.open(this, LT_TEXT("GAME_OVER_DRAW", "Draw by Stalemate!\nExit game?"), LT_TEXT("GAME_OVER_TITLE", "Game Over"), "GAME_OVER_DRAW", 2, this);
				break;
			case ChessEngine.RESULT_CHECKMATE:
				gameOver = true;
				if (opponentType == 1) {
					setStatus("Checkmate!");
					MessagePad.open(this, LT_TEXT("GAME_OVER_WON_GENERAL", "Checkmate!\nExit game?"), LT_TEXT("GAME_OVER_TITLE", "Game Over"), "GAME_OVER_WON_GENERAL", 2, this);
					break;
				}
				// The side to move is the one that was mated.
				if (ChessEngine.Current_Board.side == playerSide) {
					setStatus("You are checkmated...");
					MessagePad.open(this, LT_TEXT("GAME_OVER_LOST", "Oh no, you are checkmated...\nExit game?"), LT_TEXT("GAME_OVER_TITLE", "Game Over"), "GAME_OVER_LOST", 2, this);
					break;
				}
				setStatus("Checkmated opponent!");
				MessagePad.open(this, LT_TEXT("GAME_OVER_WON", "Checkmate! You won!"), LT_TEXT("GAME_OVER_TITLE", "Game Over"), "GAME_OVER_WON", 1, this);
		}

	}

	public void handleCanvasMouseEvent(Window win, int action, int x, int y) {
		// Only action 0 is handled.
		if (action == 0) {
			Sprite picked = getCurrentPickedSprite();
			if (picked != null) {
				StrBuf name = picked.name;
				if (name.indexOf("sptCell") != -1) {
					if (!gameOver) {
						if (statusBar.getText().compareTo("Illegal move") == 0) {
							setStatus("");
						}
						// Cell sprites are named "sptCell" plus the square index, so "sptCell52"
						// gives 52.
						int to = name.substring(7).parseInt();
						if (to != selectedSquare) {
							// Tapping one's own piece moves the selection; any other square
							// completes a move when a source is selected, and the engine decides
							// whether it is legal.
							if (sideOf(ChessEngine.Current_Board.pieces[to]) == ChessEngine.Current_Board.side) {
								selectSquare(to);
							} else {
								if (selectedSquare != -1) {
									moveText[0] = fileChar(selectedSquare);
									moveText[1] = rankChar(selectedSquare);
									moveText[2] = fileChar(to);
									moveText[3] = rankChar(to);
									moveText[4] = moveText[5] = '\0';
									int from = selectedSquare;
									// The file distance tells a straight pawn push, which must
									// land on an empty square, from a diagonal capture, which must
									// land on a piece.
									int dfile = Board.File(from) - Board.File(to);
									dfile = (dfile < 0 ? -dfile : dfile);
									// a pawn reaching the last rank asks for the promotion piece first
									boolean promotion = (Piece.PType(ChessEngine.Current_Board.pieces[from]) == 1)
											&& ((Board.Rank(from) == 1 && Board.Rank(to) == 0)
											|| (Board.Rank(from) == 6 && Board.Rank(to) == 7))
											&& ((dfile == 0 && ChessEngine.Current_Board.pieces[to] == 0) || (dfile == 1
											&& ChessEngine.Current_Board.pieces[to] != 0));
									if (promotion) {
										MessagePad.open(this, "Select a piece:", "Promotion", "PROMO_SELECTION", 0, this);
									} else {
										submitMove();
									}
								}
							}
						}
					}
				} else if (name.compareTo("btnUndo") == 0) {
					if (ChessEngine.output) {
						Application.println("Undo");
					}
					gameOver = false;
					selectSquare(-1);
					performEngineAction(ChessEngine.ACTION_UNDO, null);
					// When the parity of mvno differs from playerSide after one undo, a second
					// undo runs, so one tap takes back both the engine's reply and the player's
					// move.
					if (opponentType != 1 && (ChessEngine.mvno & 1) != playerSide) {
						performEngineAction(ChessEngine.ACTION_UNDO, null);
					}
					// At the start of the game there is no destination cell left to focus.
					if (ChessEngine.mvno == 0 || opponentType != 1 && playerSide == ChessEngine.SIDE_BLACK && ChessEngine.mvno == 1) {
						sceneGame.focusedItem = null;
					}
				} else if (name.compareTo("btnRedo") == 0) {
					if (ChessEngine.output) {
						Application.println("Redo");
					}
					selectSquare(-1);
					performEngineAction(ChessEngine.ACTION_REDO, null);
					if (opponentType != 1 && (ChessEngine.mvno & 1) != playerSide) {
						performEngineAction(ChessEngine.ACTION_REDO, null);
					}
				} else {
					super.handleCanvasMouseEvent(win, action, x, y);
				}
			}
		}

	}

	public void onClose(String callerName, int action) {
		if (callerName.compareTo("PROMO_SELECTION") == 0) {
			// Restores the focus box painting that onMessagePadOpen switched off.
			MessagePad.getScene().pFocusBoxPaintListener = this;
			for (int i = 0; i < 4; i++) {
				promoSprites[i].visible = false;
			}
			StrBuf name = getCurrentPickedSprite().name;
			// Promotion sprites are named "btnPromo" plus Q, N, R or B, so the last character
			// becomes the fifth move character.
			moveText[4] = name.charAt(name.length()-1);
			submitMove();
		} else if (callerName.indexOf("GAME_OVER_") != -1) {
			if (action == 1 || action == 0) {
				// A win exits without a save prompt; other endings may ask to save first.
				if (callerName.compareTo("GAME_OVER_WON") == 0 || !shouldPromptSave()) {
					exitGame(0);
				}
			}
		} else if (callerName.compareTo("MSG_QUIT_GAME") == 0) {
			if (action == 1) {
				if (!shouldPromptSave()) {
					exitGame(0);
				}
			} else {
				// Any answer other than 1 resumes the game.
				startCanvas();
			}
		} else if (callerName.compareTo("SAVE_SESSION") == 0) {
			if (action == 1) {
				try {
					StringBuffer buffer = new StringBuffer();
					buffer.append(ChessEngine.mvno);
					buffer.append(';');
					// Writes the same "mvno;moves," format that loadSession reads, including moves
					// after mvno that can still be redone.
					for (int i = 0; ChessEngine.MoveHistory[i] != -1 && i < 1000; i++) {
						buffer.append(ChessEngine.MoveHistory[i]);
						buffer.append(',');
					}
					// Only one record is kept: the old one is deleted before the new one is added.
					if (recordStore.getNumRecords() > 0) {
						recordStore.deleteRecord(recordStore.enumerateRecords(null, null, false).nextRecordId());
					}
					byte[] bytes = buffer.toString().getBytes();
					recordStore.addRecord(bytes, 0, bytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Exits whether or not the save succeeded or was declined.
			exitGame(0);
		} else if (callerName.compareTo("LOAD_SESSION") == 0) {
			if (action == 1) {
				loadSession();
			} else {
				try {
					// Declining the load discards the stored session.
					recordStore.deleteRecord(recordStore.enumerateRecords(null, null, false).nextRecordId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sets the baseline and lets the engine open after the load answer, since
			// templateOnLoad defers this while the dialog is open.
			resetTurnState();
		} else {
			super.onClose(callerName, action);
		}
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
	}

	public void onMessagePadOpen(String callerName) {
		if (callerName.compareTo("PROMO_SELECTION") == 0) {
			// Piece types for queen, knight, rook and bishop, in the same order as the letters
			// "QNRB".
			int[] promoTypes = {
				4,
				2,
				1,
				3
			};
			SceneSprite scene = MessagePad.getScene();
			scene.pFocusBoxPaintListener = null;
			int size = cellSprites[0].width;
			int x = Desktop.virtualToDesktop(30);
			int y = Desktop.virtualToDesktop(49);
			int gap = Desktop.virtualToDesktop(20);
			for (int i = 0; i < 4; i++) {
				Texture texture = pieceTextures[ChessEngine.Current_Board.side][promoTypes[i]];
				Sprite sprite;
				if ((sprite = promoSprites[i]) == null) {
					sprite = promoSprites[i] = new Sprite(0, 0, size, size);
					sprite.guiType = 1;
					sprite.textureOffsetY = -1;
					// Buttons sit in a row starting at virtual x 30, each one cell wide with a
					// virtual gap of 20 between them.
					sprite.setLocation((size + gap) * i + x, y);
					// Packs the position as x in the high 16 bits and y in the low bits.
					sprite.userDefined = new Integer((sprite.x << 16) + sprite.y);
					scene.addGroup("btnPromo" + "QNRB".charAt(i), sprite);
				}
				// Textures are refreshed on every open so the buttons match the side that is
				// promoting.
				sprite.setTextures(texture, texture, null);
				sprite.visible = true;
				if (i == 0) {
					scene.focusedItem = sprite;
				}
			}
		}
	}

	public void render(boolean redraw) {
		int[] pieces = animState == 0 ? ChessEngine.Current_Board.pieces : boardSnapshot;
		for (int i = 0; i < 64; i++) {
			int piece = pieces[i];
			// An empty square clears the cell's texture.
			Texture texture = piece == 0 ? null : pieceTextures[sideOf(piece)][Piece.PType(piece) - 1];
			cellSprites[i].setTextures(texture, texture, null);
		}
		super.render(redraw);
	}

	public void templateOnLoad() {
		Properties template = getTemplate();
		// Only the game template sets up the game; other templates pass through untouched.
		if (template.getFileName().indexOf("GameCanvas.txt") != -1) {
			if (slideable == null) {
				slideable = new Slideable(this);
			}
			sceneGame = (SceneSprite) getScene("sceneGame");
			sceneHelp = (SceneSprite) getScene("sceneHelp");
			getScene("scenePromo");
			useCustomFocusBox();
			gameOver = false;
			inCheck = false;
			Properties settings = new Properties();
			settings.load(pApp.gameBase, "Setting.txt");
			playerSide = settings.getPropertyAttributeInt("sideSelection", "selected", 0);
			opponentType = settings.getPropertyAttributeInt("opponentType", "selected", 0);
			int difficulty = settings.getPropertyAttributeInt("difficultyLevel", "selected", 1);
			// Difficulty 0 gives depth 1, start depth 1, move time 0 and skill 1 (clamped from 0).
			// Difficulty 2 gives depth 3, move time 0.5 and skill 10.
			int depth = difficulty + 1;
			int startDepth = difficulty == 0 ? 1 : 2;
			// Difficulty 1 gives depth 2, start depth 2, move time 0.3 and skill 5.
			float moveTime = difficulty == 0 ? 0f : 0.2f * depth - 0.1f;
			int skill = difficulty * 5;
			skill = skill > 0 ? skill : 1;
			ChessEngine.InitEngine(depth, startDepth, moveTime, skill);
			animState = 0;
			selectedSquare = -1;
			whiteCellColor = template.getPropertyAttributeColor("COL_CELL_WHITE", null, Color.getColor(160, 130, 100));
			blackCellColor = -1;
			brightPieceColor = template.getPropertyAttributeColor("COL_PIECE_BRIGHT", null, Color.getColor(255, 170, 60));
			undoButton = sceneGame.getSprite("btnUndo");
			redoButton = sceneGame.getSprite("btnRedo");
			turnFlag = sceneGame.getSprite("sptTurnFlag");
			statusBar = sceneGame.getSprite("sptStatusBar");
			for (int i = 0; i < 2; i++) {
				animSprites[i] = sceneGame.getSprite("sptAnim" + i);
			}
			for (int i = 0; i < 4; i++) {
				promoSprites[i] = null;
			}
			Sprite gameBoard = sceneGame.getSprite("sptGameBoard");
			// Centres eight cells of virtual width 25 on the board sprite: with a 220 wide board
			// and 25 wide cells, the margin is (220-200)/2 = 10.
			int margin = gameBoard.width - (Desktop.virtualToDesktop(25) << 3);
			margin = margin >>> 1;
			int offsetX = gameBoard.x + margin;
			int offsetY = gameBoard.y + margin;
			for (int i = 0; i < 64; i++) {
				int x = Board.File(i);
				int y = Board.Rank(i);
				Sprite sprite = cellSprites[i] = sceneGame.getSprite("sptCell" + i);
				sprite.setLocation(sprite.width * x + offsetX, sprite.height * y + offsetY);
				resetCellColor(i);
				// The bottom row shows file letters and the left column shows rank digits; the
				// corner cell gets only its letter because of the else.
				if (y == 7) {
					sprite.setText("" + fileChar(i));
					sprite.textOffsetX = Desktop.virtualToDesktop(9);
					sprite.textOffsetY = Desktop.virtualToDesktop(27);
				} else if (x == 0) {
					sprite.setText("" + rankChar(i));
					sprite.textOffsetX = Desktop.virtualToDesktop(-15);
					sprite.textOffsetY = Desktop.virtualToDesktop(8);
				}
			}
			String[] pieceNames = {
				"Pawn",
				"Rook",
				"Knight",
				"Bishop",
				"Queen",
				"King"
			};
			for (int i = 0; i < 2; i++) {
				String colorName = i == 0 ? "White" : "Black";
				for (int j = 0; j < 6; j++) {
					String textureName = "texture_" + pieceNames[j] + '_' + colorName;
					pieceTextures[i][j] = getTexture(textureName);
				}
			}
			pApp.playTime = 0f;
			pApp.score = 0;
			isGameInitialized = true;
			super.templateOnLoad();
			update();
			// For example "Session_W_10.txt". With opponentType 1 it is always "Session_H_0.txt".
			char sideChar = opponentType == 1 ? 'H' : playerSide == ChessEngine.SIDE_WHITE ? 'W' : 'B';
			String sessionName = "Session_" + sideChar + "_" + (opponentType == 1 ? 0 : skill) + ".txt";
			try {
				// One store per side and skill; if it holds a record, the load question is asked,
				// and resetTurnState waits for its answer in onClose.
				recordStore = RecordStore.openRecordStore(sessionName, true);
				if (recordStore.getNumRecords() > 0) {
					MessagePad.open(this, "Load saved session?", Application.getApplicationName(), "LOAD_SESSION", 2,
							this);
				} else {
					resetTurnState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void templateOnUnload() {
		Properties template = getTemplate();
		if (template.getFileName().indexOf("GameCanvas.txt") != -1) {
			try {
				// Closed only for the game template, matching where templateOnLoad opened it.
				recordStore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChessEngine.UninitEngine();
		}
	}

}
