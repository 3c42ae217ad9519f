/*
 * Runs one three-choice hand-game screen as a self-driven loop: runLoop reads keys, advances a
 * phase state machine through phases 1, 2, 4, 5 and 6, then repaints the whole frame, flushes it
 * and sleeps 150 ms. Each phase loads its images and effects on its first frame, and that load
 * restarts phaseStartTime, so the timed thresholds in a phase count from when its resources
 * arrived. A win adds one to the shared StarTable.stage, which lights the lamp sprites, and a loss
 * sets it back to 0. Reaching stage 2 lets the player leave by setting finished. reset must run
 * between rounds so that the loaders, their phase clocks and the soundStep chain start over.
 */
package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.FlagStore;
import unnamed.SoundPlayer;
import unnamed.Sprite2;

/**
 * Every field except finished belongs to one instance. The constructor loads and lays out the
 * static scene, and runLoop then owns the thread until finished becomes true.
 */
public final class GameScreen3 {
    private SoundPlayer sfxPlayer;
    private SoundPlayer bgmPlayer;
    private Graphics screenGraphics;
    private MainCanvas view;
    private MenuController pauseMenu;
    private Sprite turnBackSprite;
    private Sprite menuSprite;
    private Sprite gameStartSprite;
    private Sprite speakersSprite;
    private Sprite bubbleSprite;
    private Sprite lightSprite;
    private Sprite cloudSprite;
    private Sprite redLightSprite;
    private Sprite loseSprite;
    private Sprite winSprite;
    private Sprite safeSprite;
    private Sprite oneTimeSprite;
    private Sprite twoTimesSprite;
    private Sprite flippedBubbleSprite;
    private Sprite redLightGlowSprite;
    /**
     * Slot 0 holds the intro text and slot 1 the selection prompt. Slots 2, 3 and 4 hold the win,
     * loss and draw texts, and slots 5, 6 and 7 hold the three chant texts shown in phase 2.
     */
    private Sprite[] talkSprites = new Sprite[8];
    /**
     * Each hand image is cut into two half-width frames. Frame 1 marks the highlighted hand and
     * frame 0 the others.
     */
    private Sprite[] handSprites = new Sprite[3];
    /**
     * Holds the large picture for the opponent's choice in the phase-4 reveal: cpuChoice 0 shows
     * slot 0, 1 shows slot 2 and 2 shows slot 1.
     */
    private Sprite[] bigSprites = new Sprite[3];
    private boolean talking = false;
    /**
     * Set after the 1200 ms intro of phase 1; selection keys are read only while both this and
     * selectionOpen are true.
     */
    private boolean choiceEnabled = false;
    private boolean scissorShown = false;
    private boolean selectionOpen = true;
    private boolean rockPaperPhase = false;
    private boolean stoneShown = false;
    private boolean paperShown = false;
    /**
     * Set when phase 5 hands over to phase 6. Phase 6 acts on keys and draws its banner only while
     * this holds.
     */
    private boolean resultPending;
    /**
     * Set only by the painting code (draw or loss outcome, stage-1 banner) and read by the logic
     * on the next frame. A return to phase 1 therefore never happens before its outcome has been
     * drawn at least once.
     */
    private boolean canReturn = false;
    /**
     * Set when the stage-2 banner is painted; with backKeyPressed it ends the loop.
     */
    private boolean canExitWin = false;
    /**
     * Latched by the confirm keys during phase 6 and cleared when phase 6 sends the player back to
     * phase 1.
     */
    private boolean backKeyPressed = false;
    /**
     * Start of the current phase's clock. It is set where each phase first loads its resources, so
     * all elapsed-time checks are relative to that load.
     */
    private long phaseStartTime = 0L;
    private long now = 0L;
    private int bubbleX = 25;
    private int bubbleY = 150;
    /**
     * Highlighted hand, always 0, 1 or 2 and wrapping at both ends; it starts on the middle hand
     * and is not cleared by reset.
     */
    private int cursorIndex = 1;
    /**
     * Allows a single confirm per round. The confirm key does nothing while this is 0, and reset
     * sets it back to 1.
     */
    private int shufflesLeft = 1;
    /**
     * Copied from cursorIndex on every phase-1 frame, so it holds whichever hand was highlighted
     * on the last frame before phase 2 began.
     */
    private int playerChoice = 0;
    /**
     * The logic writes only nextPhase. It is copied into phase at the top of the next iteration,
     * so each frame's painting uses the same phase its logic ran under.
     */
    private byte phase = 0;
    private byte nextPhase = 1;
    /**
     * Always 0, 1 or 2, drawn once per round by the confirm key.
     */
    private int cpuChoice = 0;
    /**
     * Holds 1, -1 or 0, set once per round in phase 4 and read by phases 5 and 6.
     */
    private int result = 0;
    private Random random = new Random();
    /**
     * True from the phase-4 result computation until the 2500 ms handoff; phase-4 painting happens
     * only while it is set.
     */
    private boolean resultStarted = false;
    /**
     * True from the end of phase 4 until the outcome timer finishes. While it is set, phase 5
     * plays the outcome voice clip and animates the outcome effect.
     */
    private boolean resultShowing = false;
    /**
     * Static, so the loop condition can be cleared from here or elsewhere. It must be false when
     * runLoop is called, or the loop body never runs.
     */
    public static boolean finished = false;
    private byte soundStep = 0;
    private Sprite2 idleEffect;
    private Sprite2 winEffect;
    private Sprite2 loseEffect;
    private Sprite2 rockCpuEffect;
    private Sprite2 scissorCpuEffect;
    private Sprite2 paperCpuEffect;
    private Sprite2 rockPlayEffect;
    private Sprite2 scissorPlayEffect;
    private Sprite2 paperPlayEffect;
    /**
     * Each array lists every layer of its effect in order. The last entries, 6, 14 and 23, are the
     * layers later pinned to freeze the choice, win and loss animations on their final picture.
     */
    private int[] choiceFrames = { 0, 1, 2, 3, 4, 5, 6 };
    private int[] idleFrames = { 0, 1, 2, 3, 4, 5 };
    private int[] winFrames = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
    private int[] loseFrames = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
        12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23
    };
    /**
     * The phase-4 effect flags change only on the phase-4 timeline. reset restores
     * idleEffectVisible, resultRevealed is cleared there too, and outcomeDone is cleared when
     * phase 5 ends.
     */
    private boolean idleEffectVisible = true;
    private boolean choiceRevealed = false;
    private boolean resultRevealed = false;
    private boolean outcomeDone = false;

    /**
     * Must be called on the canvas whose graphics it receives, because every frame is drawn into
     * screenGraphics and shown with view.flushGraphics.
     */
    public GameScreen3(MainCanvas view, Graphics screenGraphics) {
        this.screenGraphics = screenGraphics;
        this.view = view;
        view.setFullScreenMode(true);
        // Copies the stored photo flags into static fields on GameScreen before any round starts.
        FlagStore flagStore = new FlagStore();
        GameScreen.photoUnlocked = flagStore.loadTurnNumbers();
        GameScreen.photoNew = flagStore.loadNewPhotoFlags();
        // Resources must load before the layout below, because every position is derived from
        // sprite sizes.
        loadResources();
        // Centres the bubble; for example, a 100 by 60 bubble on a 240 by 320 screen lands at (70,
        // 130).
        bubbleSprite.setPosition(
            (MainCanvas.screenWidth - bubbleSprite.getWidth()) / 2,
            (MainCanvas.screenHeight - bubbleSprite.getHeight()) / 2);
        // The turn-back and game-start sprites share a top edge at one twelfth of the screen
        // height.
        turnBackSprite.setPosition(0, MainCanvas.screenHeight / 12);
        gameStartSprite.setPosition(0, turnBackSprite.getY());
        // The speakers' top edge sits half its own height above the turn-back sprite's bottom
        // edge, plus 5 pixels, so the two overlap.
        speakersSprite.setPosition(
            0, turnBackSprite.getY() + turnBackSprite.getHeight() - speakersSprite.getHeight() / 2 + 5);
        // Shifted left by one sixteenth of the screen width. Its y is chosen so the menu's bottom
        // edge lies one third of its own height below the speakers' bottom edge.
        menuSprite.setPosition(
            -MainCanvas.screenWidth / 16,
            speakersSprite.getY() + speakersSprite.getHeight() - menuSprite.getHeight() + menuSprite.getHeight() / 3);
        // Resting place of the cloud: flush right, with its bottom edge on the speakers' top edge.
        // reset puts it back here after phase 2 moves it.
        cloudSprite.setPosition(
            MainCanvas.screenWidth - cloudSprite.getWidth(),
            speakersSprite.getY() - cloudSprite.getHeight());
        lightSprite.setPosition(
            MainCanvas.screenWidth - lightSprite.getWidth(), turnBackSprite.getY());
        // Both lamp sprites share this x: centred within the light, then moved right by a third of
        // the lamp width. The first sits about 1.33 lamp heights below the light's top.
        redLightSprite.setPosition(
            lightSprite.getX() + (lightSprite.getWidth() - redLightSprite.getWidth()) / 2 + redLightSprite.getWidth() / 3,
            lightSprite.getY() + redLightSprite.getHeight() + redLightSprite.getHeight() / 3);
        // The glow sits about 3.75 lamp heights below the light's top. With a 12-pixel lamp that
        // is 36 + 6 + 3 = 45 pixels, against 12 + 4 = 16 for the other.
        redLightGlowSprite.setPosition(
            lightSprite.getX() + (lightSprite.getWidth() - redLightSprite.getWidth()) / 2 + redLightSprite.getWidth() / 3,
            lightSprite.getY() + redLightSprite.getHeight() * 3 + redLightSprite.getHeight() / 2 + redLightSprite.getHeight() / 4);
    }

    /**
     * Everything up to the hands shares one try, so a failed image leaves that sprite and all
     * later ones null. The hand loop has its own catch, so one missing hand image does not stop
     * the other two.
     */
    private void loadResources() {
        String basePath = "/image/";
        try {
            Image bubbleImage = Image.createImage(basePath + "bubble3.png");
            bubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth(), bubbleImage.getHeight());
            // A second sprite over the same image, so the mirror transform applied to it in phase
            // 1 leaves bubbleSprite unchanged.
            flippedBubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth(), bubbleImage.getHeight());

            Image turnBackImage = Image.createImage(basePath + "turnBack.png");
            turnBackSprite = new Sprite(turnBackImage, turnBackImage.getWidth(), turnBackImage.getHeight());

            Image gameStartImage = Image.createImage(basePath + "game_start.png");
            gameStartSprite = new Sprite(gameStartImage, gameStartImage.getWidth(), gameStartImage.getHeight());

            Image speakersImage = Image.createImage(basePath + "speakers.png");
            speakersSprite = new Sprite(speakersImage, speakersImage.getWidth(), speakersImage.getHeight());

            Image lightImage = Image.createImage(basePath + "light.png");
            lightSprite = new Sprite(lightImage, lightImage.getWidth(), lightImage.getHeight());

            Image cloudImage = Image.createImage(basePath + "cloud.png");
            cloudSprite = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight());

            Image redLightImage = Image.createImage(basePath + "red_light.png");
            redLightSprite = new Sprite(redLightImage, redLightImage.getWidth(), redLightImage.getHeight());
            // A second sprite over the lamp image, so the two can be placed at different heights.
            redLightGlowSprite = new Sprite(redLightImage, redLightImage.getWidth(), redLightImage.getHeight());

            Image menuImage = Image.createImage(basePath + "menu.png");
            menuSprite = new Sprite(menuImage, menuImage.getWidth(), menuImage.getHeight());

            // Loads only the hand slots that are still null, calling System.gc before each image.
            for (byte i = 0; i < 3; i++) {
                if (handSprites[i] == null) {
                    System.gc();
                    try {
                        Image handImage = Image.createImage(basePath + "hand_00" + i + ".png");
                        // Frame width is half the image width, which gives each hand the two
                        // frames used for highlighting.
                        handSprites[i] = new Sprite(
                                handImage, handImage.getWidth() / 2, handImage.getHeight());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the players are created and the music starts even when an image
        // failed to load.
        sfxPlayer = new SoundPlayer();
        bgmPlayer = new SoundPlayer();
        bgmPlayer.play("/sound/gamemainMID.mid", "audio/midi", -1, true);
        // Music volume follows the shared MainCanvas level.
        bgmPlayer.setVolume(MainCanvas.getLevel());
        System.gc();
    }

    /**
     * Paints one static frame of the selection layout without running any logic. It needs
     * talkSprites[1], which stays null until phase 1 of runLoop has loaded it.
     */
    public final void paintScene(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, view.getWidth(), view.getHeight());
        turnBackSprite.paint(graphics);
        gameStartSprite.paint(graphics);
        bubbleSprite.paint(graphics);
        talkSprites[1].setPosition(
            bubbleSprite.getX() + (bubbleSprite.getWidth() - talkSprites[1].getWidth()) / 2,
            bubbleSprite.getY() + (bubbleSprite.getHeight() - talkSprites[1].getHeight()) / 2);
        talkSprites[1].paint(graphics);
        speakersSprite.paint(graphics);
        menuSprite.paint(graphics);
        handSprites[0].paint(graphics);
        handSprites[1].paint(graphics);
        handSprites[2].paint(graphics);
        lightSprite.paint(graphics);
        // Lamp rule shared with runLoop: stage 1 shows only the glow, stage 2 shows both lamps,
        // and any other stage shows neither.
        switch (StarTable.stage) {
            case 1:
                redLightGlowSprite.paint(graphics);
                break;
            case 2:
                redLightSprite.paint(graphics);
                redLightGlowSprite.paint(graphics);
                break;
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 297, 240, 23);
    }

    /**
     * Called on every phase-4 frame, but each load is guarded by a null check. Only the choice
     * effects matching the current playerChoice and cpuChoice are loaded, and phase-4 painting
     * uses only those two.
     */
    private void loadEffects() {
        String basePath = "/image/";
        if (idleEffect == null) {
            idleEffect = Sprite2.load("effect_003", "/newsprite/");
        }
        if (rockCpuEffect == null & cpuChoice == 0) {
            rockCpuEffect = Sprite2.load("effect_005", "/newsprite/");
        }
        if (scissorCpuEffect == null & cpuChoice == 1) {
            scissorCpuEffect = Sprite2.load("effect_007", "/newsprite/");
        }
        if (paperCpuEffect == null & cpuChoice == 2) {
            paperCpuEffect = Sprite2.load("effect_009", "/newsprite/");
        }
        if (rockPlayEffect == null & playerChoice == 0) {
            rockPlayEffect = Sprite2.load("effect_004", "/newsprite/");
        }
        if (scissorPlayEffect == null & playerChoice == 1) {
            scissorPlayEffect = Sprite2.load("effect_006", "/newsprite/");
        }
        if (paperPlayEffect == null & playerChoice == 2) {
            paperPlayEffect = Sprite2.load("effect_008", "/newsprite/");
        }
        // Loading a big picture restarts phaseStartTime. All three load on the first call of a
        // round, so phase 4's clock starts after the last one has loaded.
        for (byte i = 0; i < 3; i++) {
            if (bigSprites[i] == null) {
                phaseStartTime = System.currentTimeMillis();
                try {
                    Image bigImage = Image.createImage(basePath + "big_00" + i + ".png");
                    bigSprites[i] = new Sprite(bigImage, bigImage.getWidth(), bigImage.getHeight());
                    // Each big picture sits 10 pixels left of the game-start sprite, at the same
                    // height.
                    bigSprites[i].setPosition(gameStartSprite.getX() - 10, gameStartSprite.getY());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each iteration adopts nextPhase, handles input, runs the current phase's logic, repaints the
     * whole screen, flushes it and sleeps 150 ms. This repeats until finished is true.
     */
    public final void runLoop() {
        while (!finished) {
            phase = nextPhase;
            // Keys are read only while the shared GameState.screenState is 4.
            if (GameState.screenState == 4) {
                int keyState = view.getKeyStates();
                // Selection keys work only in phase 1, once the intro has finished.
                if (selectionOpen & choiceEnabled) {
                    switch (keyState) {
                        case -6:
                            // The pause menu runs its own loop on this thread and blocks this one
                            // until it returns. A handleKeys result of 1 stops the background
                            // music, and the menu is then dropped.
                            pauseMenu =
                                new MenuController(view, screenGraphics, bgmPlayer, sfxPlayer, this);
                            pauseMenu.runLoop();
                            if (pauseMenu.handleKeys() == 1) {
                                releaseMusic();
                            }
                            pauseMenu = null;
                            System.gc();
                            break;
                        case -5:
                        case 53:
                            // Draws the opponent's choice and moves to phase 2. Java's % keeps the
                            // sign of its left operand, so the remainder lies in -2..2 and abs
                            // maps it into 0..2; for example, nextInt -7 gives -7 % 3 = -1, so
                            // cpuChoice is 1.
                            if (shufflesLeft == 1) {
                                cpuChoice = Math.abs(random.nextInt() % 3);
                                nextPhase = 2;
                                shufflesLeft--;
                            }
                            break;
                        case -4:
                        case 54:
                            // Wraps to the first hand: 2 + 1 = 3 exceeds 2, so the cursor becomes
                            // 0.
                            cursorIndex++;
                            if (cursorIndex > 2) cursorIndex = 0;
                            break;
                        case -3:
                        case 52:
                            cursorIndex--;
                            if (cursorIndex < 0) cursorIndex = 2;
                            break;
                        // These three keys jump straight to hands 0, 1 and 2.
                        case 49:
                            cursorIndex = 0;
                            break;
                        case 50:
                            cursorIndex = 1;
                            break;
                        case 51:
                            cursorIndex = 2;
                    }
                }
                // Phase 6 accepts only the confirm keys, and only to latch backKeyPressed for the
                // banner logic below.
                if (phase == 6) {
                    switch (keyState) {
                        case -5:
                        case 53:
                            backKeyPressed = true;
                            break;
                    }
                }
            }
            switch (phase) {
                // Phase 1 is the intro and the hand selection.
                case 1:
                    System.gc();
                    String basePath = "/image/";
                    // talkSprites[0] is null on the first phase-1 frame of each round, because
                    // reset clears it. This load therefore starts the phase-1 clock once per
                    // round.
                    if (talkSprites[0] == null) {
                        phaseStartTime = System.currentTimeMillis();
                        try {
                            Image talk0Image = Image.createImage(basePath + "talk_000.png");
                            talkSprites[0] =
                                new Sprite(talk0Image, talk0Image.getWidth(), talk0Image.getHeight());
                            if (talkSprites[1] == null) {
                                Image talk1Image = Image.createImage(basePath + "talk_001.png");
                                talkSprites[1] =
                                    new Sprite(talk1Image, talk1Image.getWidth(), talk1Image.getHeight());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        talkSprites[0].setPosition(bubbleX + 25, bubbleY + 20);
                    }
                    // The hands are placed again on every frame, relative to the speakers sprite.
                    handSprites[0].setPosition(
                            speakersSprite.getX() + handSprites[0].getWidth() - 12,
                            speakersSprite.getY() + 5);
                    handSprites[1].setPosition(
                            speakersSprite.getX() + handSprites[1].getWidth() + handSprites[1].getWidth() / 2 + 5,
                            speakersSprite.getY() + 8);
                    handSprites[2].setPosition(
                            handSprites[1].getX() + handSprites[2].getWidth() + 19,
                            speakersSprite.getY() + 5);
                    // Intro timeline: after 200 ms the mirrored intro bubble appears. After 1200
                    // ms it gives way to the prompt bubble and the selection keys become active.
                    if (selectionOpen) {
                        now = System.currentTimeMillis();
                        if (now - phaseStartTime > 200L) {
                            talking = true;
                            // Voice clips play only when view.soundEffectsOn is set and the volume
                            // level is nonzero. soundStep chains them from 0 to 5 across phases 1,
                            // 2 and 5, so each clip plays once per round. A clip skipped for these
                            // conditions also blocks the later ones of that round.
                            if (soundStep == 0 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                                sfxPlayer.play("/sound/r_u_ready.wav", "audio/X-wav", 1, true);
                                sfxPlayer.setVolume(MainCanvas.getLevel());
                                soundStep = 1;
                            }
                        }
                        if (now - phaseStartTime > 1200L) {
                            if (soundStep == 1 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                                sfxPlayer.play("/sound/playgame.wav", "audio/X-wav", 1, true);
                                sfxPlayer.setVolume(MainCanvas.getLevel());
                                soundStep = 2;
                            }
                            talking = false;
                            choiceEnabled = true;
                        }
                    }
                    break;
                // Phase 2 is the timed chant before the reveal.
                case 2:
                    menuSprite.setVisible(false);
                    String path3 = "/image/";
                    // Loading the chant texts starts the phase-2 clock. The chant sprite and cloud
                    // are made visible again here because phase 4 hides them.
                    if (talkSprites[5] == null | talkSprites[6] == null | talkSprites[7] == null) {
                        phaseStartTime = System.currentTimeMillis();
                        System.gc();
                        try {
                            Image talk5Image = Image.createImage(path3 + "talk_005.png");
                            talkSprites[5] = new Sprite(talk5Image, talk5Image.getWidth(), talk5Image.getHeight());
                            Image talk6Image = Image.createImage(path3 + "talk_006.png");
                            talkSprites[6] = new Sprite(talk6Image, talk6Image.getWidth(), talk6Image.getHeight());
                            Image talk7Image = Image.createImage(path3 + "talk_007.png");
                            talkSprites[7] = new Sprite(talk7Image, talk7Image.getWidth(), talk7Image.getHeight());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        talkSprites[7].setVisible(true);
                        cloudSprite.setVisible(true);
                    }
                    // Closes selection for the rest of the round, so the hands stop responding
                    // until phase 1 reopens it.
                    choiceEnabled = false;
                    selectionOpen = false;
                    rockPaperPhase = true;
                    if (rockPaperPhase) {
                        // Chant timeline: the first cloud shows until 600 ms, the second until
                        // 1500 ms and the third until 2400 ms, when phase 4 follows. At 1600 ms,
                        // for example, the first two flags are set and cleared in this same pass,
                        // so only paperShown reaches the painting.
                        now = System.currentTimeMillis();
                        if (soundStep == 2 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                            sfxPlayer.play("/sound/scissor.wav", "audio/X-wav", 1, true);
                            sfxPlayer.setVolume(MainCanvas.getLevel());
                            soundStep = 3;
                        }
                        scissorShown = true;
                        if (now - phaseStartTime > 600L) {
                            if (soundStep == 3 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                                sfxPlayer.play("/sound/stone.wav", "audio/X-wav", 1, true);
                                sfxPlayer.setVolume(MainCanvas.getLevel());
                                soundStep = 4;
                            }
                            scissorShown = false;
                            stoneShown = true;
                        }
                        if (now - phaseStartTime > 1500L) {
                            if (soundStep == 4 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                                sfxPlayer.play("/sound/paper.wav", "audio/X-wav", 1, true);
                                sfxPlayer.setVolume(MainCanvas.getLevel());
                                soundStep = 5;
                            }
                            stoneShown = false;
                            paperShown = true;
                        }
                        if (now - phaseStartTime > 2400L) {
                            nextPhase = 4;
                            rockPaperPhase = false;
                        }
                    }
                    break;
                // Phase 4 reveals both choices, then the result.
                case 4:
                    menuSprite.setVisible(false);
                    loadEffects();
                    // Phase 4 hides the chant sprite and cloud on every frame, and phase 2 shows
                    // them again next round.
                    talkSprites[7].setVisible(false);
                    cloudSprite.setVisible(false);
                    // The result is computed once per round. The player wins when cpu equals
                    // (player + 2) % 3; for example, player 1 against cpu 0 gives 1, and player 0
                    // against cpu 1 gives -1.
                    if (!resultStarted) {
                        int player = playerChoice;
                        int cpu = cpuChoice;
                        // 1 为玩家胜，-1 为玩家负，0 为平局
                        if (player == cpu) {
                            result = 0;
                        } else if ((player == 0) & (cpu == 1)) {
                            result = -1;
                        } else if ((player == 0) & (cpu == 2)) {
                            result = 1;
                        } else if ((player == 1) & (cpu == 0)) {
                            result = 1;
                        } else if ((player == 1) & (cpu == 2)) {
                            result = -1;
                        } else if ((player == 2) & (cpu == 0)) {
                            result = -1;
                        } else if ((player == 2) & (cpu == 1)) {
                            result = 1;
                        } else {
                            System.gc();
                            result = 0;
                        }
                        resultStarted = true;
                    }
                    // Reveal timeline: after 600 ms the idle effect stops and both choice
                    // animations play. After 1500 ms they freeze and the big picture replaces the
                    // game-start sprite. After 2500 ms the round moves to phase 5.
                    if (resultStarted) {
                        now = System.currentTimeMillis();
                        if (now - phaseStartTime > 600L) {
                            choiceRevealed = true;
                        }
                        if (now - phaseStartTime > 600L) {
                            idleEffectVisible = false;
                        }
                        if (now - phaseStartTime > 1500L) {
                            choiceRevealed = false;
                            resultRevealed = true;
                            gameStartSprite.setVisible(false);
                        }
                        if (now - phaseStartTime > 2500L) {
                            gameStartSprite.setVisible(true);
                            resultShowing = true;
                            // Clearing resultStarted stops phase-4 painting at once and lets the
                            // next round compute a fresh result.
                            resultStarted = false;
                            nextPhase = 5;
                        }
                    }
                    break;
                // Phase 5 shows the outcome.
                case 5:
                    menuSprite.setVisible(false);
                    try {
                        String path = "/image/";
                        // Each outcome's sprites load once per round, guarded by null checks, and
                        // that load starts the phase-5 clock. Because the stage increment sits
                        // inside the win load, a win raises StarTable.stage exactly once.
                        if (result == 1 & winEffect == null) {
                            gameStartSprite.setVisible(false);
                            switch (result) {
                                case 1:
                                    StarTable.stage += result;
                                    break;
                            }
                            phaseStartTime = System.currentTimeMillis();
                            winEffect = Sprite2.load("effect_010", "/newsprite/");
                            // The outcome effect sits 5 pixels from the left, with its bottom edge
                            // on the speakers' top edge.
                            winEffect.setPosition(5, speakersSprite.getY() - winEffect.height);
                            Image winImage = Image.createImage(path + "win.png");
                            winSprite = new Sprite(winImage, winImage.getWidth(), winImage.getHeight());
                            winSprite.setPosition(gameStartSprite.getX(), gameStartSprite.getY());
                            Image talk2Image = Image.createImage(path + "talk_002.png");
                            talkSprites[2] = new Sprite(talk2Image, talk2Image.getWidth(), talk2Image.getHeight());
                            // Horizontally centred on the bubble. Vertically it starts half the
                            // height difference above the bubble's top, plus 10; with bubble y
                            // 130, height 60 and text height 20, that is 130 - 20 + 10 = 120.
                            talkSprites[2].setPosition(
                                    bubbleSprite.getX() + (bubbleSprite.getWidth() - talkSprites[2].getWidth()) / 2,
                                    bubbleSprite.getY() - (bubbleSprite.getHeight() - talkSprites[2].getHeight()) / 2 + 10);
                        }
                        if (result == -1 & loseSprite == null) {
                            gameStartSprite.setVisible(false);
                            phaseStartTime = System.currentTimeMillis();
                            Image loseImage = Image.createImage(path + "lose.png");
                            loseSprite = new Sprite(loseImage, loseImage.getWidth(), loseImage.getHeight());
                            loseSprite.setPosition(gameStartSprite.getX(), gameStartSprite.getY());
                            loseEffect = Sprite2.load("effect_011", "/newsprite/");
                            loseEffect.setPosition(5, speakersSprite.getY() - loseEffect.height);
                            Image talk3Image = Image.createImage(path + "talk_003.png");
                            talkSprites[3] = new Sprite(talk3Image, talk3Image.getWidth(), talk3Image.getHeight());
                            talkSprites[3].setPosition(
                                    bubbleSprite.getX() + (bubbleSprite.getWidth() - talkSprites[3].getWidth()) / 2,
                                    bubbleSprite.getY() - (bubbleSprite.getHeight() - talkSprites[3].getHeight()) / 2 + 10);
                        }
                        if (result == 0 & safeSprite == null) {
                            gameStartSprite.setVisible(false);
                            phaseStartTime = System.currentTimeMillis();
                            Image safeImage = Image.createImage(path + "safe.png");
                            safeSprite = new Sprite(safeImage, safeImage.getWidth(), safeImage.getHeight());
                            safeSprite.setPosition(gameStartSprite.getX(), gameStartSprite.getY());
                            Image talk4Image = Image.createImage(path + "talk_004.png");
                            talkSprites[4] = new Sprite(talk4Image, talk4Image.getWidth(), talk4Image.getHeight());
                            talkSprites[4].setPosition(
                                    bubbleSprite.getX() + (bubbleSprite.getWidth() - talkSprites[4].getWidth()) / 2,
                                    bubbleSprite.getY() + (bubbleSprite.getHeight() - talkSprites[4].getHeight()) / 2 - 25);
                        }
                    } catch (IOException e) {}
                    // Plays the voice clip chosen by result once, only when the chain has reached
                    // step 5. It then returns soundStep to 0, so the clip does not repeat on later
                    // frames.
                    if (resultShowing) {
                        if (result == -1 & soundStep == 5 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                            sfxPlayer.play("/sound/by2win.wav", "audio/X-wav", 1, true);
                            sfxPlayer.setVolume(MainCanvas.getLevel());
                            soundStep = 0;
                        }
                        if (result == 0 & soundStep == 5 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                            sfxPlayer.play("/sound/safe.wav", "audio/X-wav", 1, true);
                            sfxPlayer.setVolume(MainCanvas.getLevel());
                            soundStep = 0;
                        }
                        if (result == 1 & soundStep == 5 & view.soundEffectsOn & MainCanvas.getLevel() != 0) {
                            sfxPlayer.play("/sound/by2lose.wav", "audio/X-wav", 1, true);
                            sfxPlayer.setVolume(MainCanvas.getLevel());
                            soundStep = 0;
                        }
                    }
                    // A win freezes its animation after 2000 ms and a loss after 3200 ms. A draw
                    // never sets outcomeDone and stays in the resultShowing display until the 3500
                    // ms check.
                    now = System.currentTimeMillis();
                    if (now - phaseStartTime > 2000L & result == 1) {
                        resultShowing = false;
                        outcomeDone = true;
                    }
                    if (now - phaseStartTime > 3200L & result == -1) {
                        resultShowing = false;
                        outcomeDone = true;
                    }
                    // At 3500 ms a nonzero stage leads to the phase-6 banner; this follows a win,
                    // or a draw while an earlier win still stands. With stage 0 the round returns
                    // to phase 1, but only after painting has set canReturn.
                    if (now - phaseStartTime > 3500L) {
                        if (StarTable.stage != 0) {
                            gameStartSprite.setVisible(true);
                            nextPhase = 6;
                            resultPending = true;
                            resultShowing = false;
                            outcomeDone = false;
                        } else if (canReturn) {
                            nextPhase = 1;
                            selectionOpen = true;
                            gameStartSprite.setVisible(true);
                            resultShowing = false;
                            outcomeDone = false;
                            resultPending = false;
                            reset();
                            canReturn = false;
                        }
                    }
                    break;
                // Phase 6 shows the stage banner and waits for the confirm key.
                case 6:
                    menuSprite.setVisible(false);
                    String path4 = "/image/";
                    try {
                        // Each banner loads once, and the stage read here selects which one.
                        if (StarTable.stage == 1 & oneTimeSprite == null) {
                            phaseStartTime = System.currentTimeMillis();
                            Image oneTimeImage = Image.createImage(path4 + "onetime.png");
                            oneTimeSprite = new Sprite(oneTimeImage, oneTimeImage.getWidth(), oneTimeImage.getHeight());
                            // Centred horizontally, and half its own height below the vertical
                            // centre.
                            oneTimeSprite.setPosition(
                                    (view.getWidth() - oneTimeSprite.getWidth()) / 2,
                                    (view.getHeight() - oneTimeSprite.getHeight()) / 2 + oneTimeSprite.getHeight() / 2);
                        }
                        if (StarTable.stage == 2 & twoTimesSprite == null) {
                            phaseStartTime = System.currentTimeMillis();
                            Image twoTimesImage = Image.createImage(path4 + "twotimes.png");
                            twoTimesSprite = new Sprite(twoTimesImage, twoTimesImage.getWidth(), twoTimesImage.getHeight());
                            twoTimesSprite.setPosition(
                                    (view.getWidth() - twoTimesSprite.getWidth()) / 2,
                                    (view.getHeight() - twoTimesSprite.getHeight()) / 2 + twoTimesSprite.getHeight() / 2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The return check comes first and clears backKeyPressed, so the exit check
                    // cannot also fire on the same key press.
                    if (resultPending) {
                        if (backKeyPressed & canReturn) {
                            nextPhase = 1;
                            selectionOpen = true;
                            resultPending = false;
                            reset();
                            canReturn = false;
                            backKeyPressed = false;
                        }
                        // Leaves the screen: it clears the round, stops the music, sets
                        // GameState.screenState to 5 and clears the finish flags of the other
                        // screens. Setting finished ends the loop after this frame has been
                        // painted.
                        if (backKeyPressed & canExitWin) {
                            reset();
                            releaseMusic();
                            GameState.screenState = 5;
                            OptionStore.done = false;
                            GameScreen2.Finish = false;
                            GameScreen.finished = false;
                            finished = true;
                        }
                    }
            }
            // Every frame is redrawn from a black screen. Phase content comes first, then the
            // lamps, speakers, menu and hands on top of it.
            Graphics graphics = screenGraphics;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, view.getWidth(), view.getHeight());
            turnBackSprite.paint(graphics);
            gameStartSprite.paint(graphics);
            if (phase == 1) {
                if (talking) {
                    // Shows the mirrored intro bubble only during the 200 to 1200 ms window of
                    // phase 1.
                    flippedBubbleSprite.setPosition(bubbleSprite.getX(), bubbleSprite.getY());
                    // A transform keeps the reference pixel fixed and
                    // can shift the top-left corner, so the position is set again afterwards.
                    flippedBubbleSprite.setTransform(Sprite.TRANS_MIRROR);
                    flippedBubbleSprite.setPosition(bubbleSprite.getX(), bubbleSprite.getY());
                    flippedBubbleSprite.paint(graphics);
                    talkSprites[0].setPosition(
                            flippedBubbleSprite.getX() + (flippedBubbleSprite.getWidth() - talkSprites[0].getWidth()) / 2,
                            flippedBubbleSprite.getY() + (flippedBubbleSprite.getHeight() - talkSprites[0].getHeight()) / 2);
                    talkSprites[0].paint(graphics);
                }
                if (choiceEnabled) {
                    // The prompt bubble sits half its own height below the screen centre.
                    // phaseScene and phase 5 both centre it again.
                    bubbleSprite.setPosition(
                            (MainCanvas.screenWidth - bubbleSprite.getWidth()) / 2,
                            (MainCanvas.screenHeight - bubbleSprite.getHeight()) / 2 + bubbleSprite.getHeight() / 2);
                    bubbleSprite.paint(graphics);
                    talkSprites[1].setPosition(
                            bubbleSprite.getX() + (bubbleSprite.getWidth() - talkSprites[1].getWidth()) / 2,
                            bubbleSprite.getY() + (bubbleSprite.getHeight() - talkSprites[1].getHeight()) / 2);
                    talkSprites[1].paint(graphics);
                }
                // Highlights the hand under the cursor and records it as the player's choice on
                // every phase-1 frame.
                switch (cursorIndex) {
                    case 0:
                        handSprites[0].setFrame(1);
                        handSprites[1].setFrame(0);
                        handSprites[2].setFrame(0);
                        playerChoice = cursorIndex;
                        break;
                    case 1:
                        handSprites[0].setFrame(0);
                        handSprites[1].setFrame(1);
                        handSprites[2].setFrame(0);
                        playerChoice = cursorIndex;
                        break;
                    case 2:
                        handSprites[0].setFrame(0);
                        handSprites[1].setFrame(0);
                        handSprites[2].setFrame(1);
                        playerChoice = cursorIndex;
                        break;
                }
            } else if (phase == 2) {
                // The cloud starts at its resting place, moves to the left edge for the second
                // chant line and to the screen centre for the third. reset restores it.
                if (scissorShown) {
                    cloudSprite.paint(graphics);
                    talkSprites[5].setPosition(
                        cloudSprite.getX() + (cloudSprite.getWidth() - talkSprites[5].getWidth()) / 2,
                        cloudSprite.getY() + (cloudSprite.getHeight() - talkSprites[5].getHeight()) / 2);
                    talkSprites[5].paint(graphics);
                }
                if (stoneShown) {
                    cloudSprite.setPosition(
                            0, (MainCanvas.screenHeight - cloudSprite.getHeight()) / 2 + cloudSprite.getHeight() / 2);
                    cloudSprite.paint(graphics);
                    talkSprites[6].setPosition(
                        cloudSprite.getX() + (cloudSprite.getWidth() - talkSprites[6].getWidth()) / 2,
                        cloudSprite.getY() + (cloudSprite.getHeight() - talkSprites[6].getHeight()) / 2);
                    talkSprites[6].paint(graphics);
                }
                if (paperShown) {
                    cloudSprite.setPosition(
                            (MainCanvas.screenWidth - cloudSprite.getWidth()) / 2,
                            (MainCanvas.screenHeight - cloudSprite.getHeight()) / 2);
                    cloudSprite.paint(graphics);
                    talkSprites[7].setPosition(
                        cloudSprite.getX() + (cloudSprite.getWidth() - talkSprites[7].getWidth()) / 2,
                        cloudSprite.getY() + (cloudSprite.getHeight() - talkSprites[7].getHeight()) / 2);
                    talkSprites[7].paint(graphics);
                }
            } else if (phase == 4) {
                if (resultStarted) {
                    if (idleEffectVisible) {
                        // Each frame assigns the layer order and steps the effect once. At one
                        // frame per 150 ms or more, the animation speed follows the loop's frame
                        // rate.
                        idleEffect.layerOrder = idleFrames;
                        idleEffect.nextLayer();
                        idleEffect.paint(graphics);
                    }
                    if (choiceRevealed) {
                        switch (playerChoice) {
                            case 0:
                                rockPlayEffect.layerOrder = choiceFrames;
                                rockPlayEffect.nextLayer();
                                rockPlayEffect.paint(graphics);
                                break;
                            case 1:
                                scissorPlayEffect.layerOrder = choiceFrames;
                                scissorPlayEffect.nextLayer();
                                scissorPlayEffect.paint(graphics);
                                break;
                            case 2:
                                paperPlayEffect.layerOrder = choiceFrames;
                                paperPlayEffect.nextLayer();
                                paperPlayEffect.paint(graphics);
                                break;
                        }
                        switch (cpuChoice) {
                            case 0:
                                rockCpuEffect.layerOrder = choiceFrames;
                                rockCpuEffect.nextLayer();
                                rockCpuEffect.paint(graphics);
                                break;
                            case 1:
                                scissorCpuEffect.layerOrder = choiceFrames;
                                scissorCpuEffect.nextLayer();
                                scissorCpuEffect.paint(graphics);
                                break;
                            case 2:
                                paperCpuEffect.layerOrder = choiceFrames;
                                paperCpuEffect.nextLayer();
                                paperCpuEffect.paint(graphics);
                                break;
                        }
                    }
                    // Pinning currentLayer to 6, the last entry of choiceFrames, freezes both
                    // choice animations on their final picture behind the result.
                    if (resultRevealed) {
                        switch (cpuChoice) {
                            case 0:
                                bigSprites[0].paint(graphics);
                                break;
                            case 1:
                                bigSprites[2].paint(graphics);
                                break;
                            case 2:
                                bigSprites[1].paint(graphics);
                                break;
                        }
                        switch (playerChoice) {
                            case 0:
                                rockPlayEffect.currentLayer = 6;
                                rockPlayEffect.paint(graphics);
                                break;
                            case 1:
                                scissorPlayEffect.currentLayer = 6;
                                scissorPlayEffect.paint(graphics);
                                break;
                            case 2:
                                paperPlayEffect.currentLayer = 6;
                                paperPlayEffect.paint(graphics);
                                break;
                        }
                        switch (cpuChoice) {
                            case 0:
                                rockCpuEffect.currentLayer = 6;
                                rockCpuEffect.paint(graphics);
                                break;
                            case 1:
                                scissorCpuEffect.currentLayer = 6;
                                scissorCpuEffect.paint(graphics);
                                break;
                            case 2:
                                paperCpuEffect.currentLayer = 6;
                                paperCpuEffect.paint(graphics);
                                break;
                        }
                    }
                }
            } else if (phase == 5) {
                // The bubble is centred on screen again before any outcome text is drawn over it.
                if (resultShowing) {
                    bubbleSprite.setPosition(
                        (MainCanvas.screenWidth - bubbleSprite.getWidth()) / 2,
                        (MainCanvas.screenHeight - bubbleSprite.getHeight()) / 2);
                    switch (result) {
                        case -1:
                            loseSprite.paint(graphics);
                            loseEffect.layerOrder = loseFrames;
                            loseEffect.nextLayer();
                            loseEffect.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[3].paint(graphics);
                            break;
                        case 0:
                            safeSprite.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[4].paint(graphics);
                            // A draw allows the return from its first displayed frame; phase 5
                            // still waits for its 3500 ms mark.
                            canReturn = true;
                            break;
                        case 1:
                            winSprite.paint(graphics);
                            winEffect.layerOrder = winFrames;
                            winEffect.nextLayer();
                            winEffect.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[2].paint(graphics);
                            break;
                    }
                }
                // Freezes the win or loss effect on its last layer, 14 or 23, once its timer has
                // passed.
                if (outcomeDone) {
                    switch (result) {
                        case -1:
                            loseSprite.paint(graphics);
                            loseEffect.currentLayer = 23;
                            loseEffect.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[3].paint(graphics);
                            // A loss clears the win count. The lamp code later in this same frame
                            // already sees 0, so the lamps go dark at once.
                            StarTable.stage = 0;
                            canReturn = true;
                            break;
                        case 0:
                            safeSprite.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[4].paint(graphics);
                            canReturn = true;
                            break;
                        case 1:
                            winSprite.paint(graphics);
                            winEffect.currentLayer = 14;
                            winEffect.paint(graphics);
                            bubbleSprite.paint(graphics);
                            talkSprites[2].paint(graphics);
                            break;
                    }
                }
            } else if (phase == 6 & resultPending) {
                switch (StarTable.stage) {
                    case 1:
                        gameStartSprite.setVisible(true);
                        oneTimeSprite.paint(graphics);
                        canReturn = true;
                        break;
                    case 2:
                        gameStartSprite.setVisible(true);
                        twoTimesSprite.paint(graphics);
                        canExitWin = true;
                        break;
                }
            }
            // Same lamp rule as paintScene, applied after any change to StarTable.stage made
            // earlier in this frame.
            lightSprite.paint(graphics);
            switch (StarTable.stage) {
                case 1:
                    redLightGlowSprite.paint(graphics);
                    break;
                case 2:
                    redLightSprite.paint(graphics);
                    redLightGlowSprite.paint(graphics);
                    break;
            }
            speakersSprite.paint(graphics);
            menuSprite.paint(graphics);
            handSprites[0].paint(graphics);
            handSprites[1].paint(graphics);
            handSprites[2].paint(graphics);
            graphics.setColor(0, 0, 0);
            // Blacks out a band below the speakers, as tall as the speakers sprite, so nothing
            // drawn lower stays visible.
            graphics.fillRect(
                0,
                speakersSprite.getY() + speakersSprite.getHeight(),
                MainCanvas.screenWidth,
                speakersSprite.getHeight());
            view.flushGraphics();
            try {
                // The 150 ms sleep sets the frame period, so each timed threshold is noticed up to
                // one frame (plus the frame's work time) after it passes.
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and drops the music player. The null check means a second call, such as an exit after
     * the pause menu already stopped the music, does nothing.
     */
    private void releaseMusic() {
        if (bgmPlayer != null) {
            bgmPlayer.stopAndClose();
            bgmPlayer = null;
        }
    }

    /**
     * Prepares a new round. It nulls every round-loaded sprite and effect so the phase loaders run
     * again and restart their clocks. It also restores the cloud's resting place, the single
     * confirm and the start of the voice-clip chain. talkSprites 2 to 4 are not cleared here,
     * because phase 5 reloads them whenever the matching outcome sprite is null.
     */
    private void reset() {
        menuSprite.setVisible(true);
        resultRevealed = false;
        talkSprites[5] = null;
        talkSprites[6] = null;
        talkSprites[7] = null;
        talkSprites[0] = null;
        talkSprites[1] = null;
        for (byte i = 0; i < 3; i++) {
            bigSprites[i] = null;
        }
        winSprite = null;
        loseSprite = null;
        safeSprite = null;
        paperShown = false;
        cloudSprite.setPosition(
            MainCanvas.screenWidth - cloudSprite.getWidth(),
            speakersSprite.getY() - cloudSprite.getHeight());
        shufflesLeft = 1;
        oneTimeSprite = null;
        idleEffect = null;
        idleEffectVisible = true;
        rockCpuEffect = null;
        scissorCpuEffect = null;
        paperCpuEffect = null;
        rockPlayEffect = null;
        scissorPlayEffect = null;
        paperPlayEffect = null;
        winEffect = null;
        loseEffect = null;
        idleEffect = null;
        winEffect = null;
        loseEffect = null;
        soundStep = 0;
        System.gc();
    }
}
