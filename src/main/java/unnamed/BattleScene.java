/*
 * Runs a turn-based battle between the player's team and an enemy team, with game logic and
 * frame-by-frame drawing both driven from one blocking loop. runBattle places both teams and
 * builds the combined unit list, then repeats resetRound and runTurns until battleOver is set, and
 * finishBattle reports the result and frees sprites. On each turn, selectNextActor picks the
 * acting unit, the two sides and a phase, and runTurns hands that phase to an attack, skill, item,
 * defend or defeat-all sequence; most of these end in endTurn, which handles defeated monsters,
 * rewards and the end-of-battle check. Animation timing comes from waitFrames, which redraws
 * through renderFrame at a fixed delay. activeUnit, targetUnits, actorSide and opponentSide are
 * shared by all these steps, while currentSkill and nextSkill are read here but never assigned, so
 * they must be set before a skill or item phase runs.
 */
package unnamed;

import java.util.Vector;

import com.app.display.Graphics;
import com.app.display.Image;

public class BattleScene {
    static private final String HIT_EFFECT_PATH = "/lizi";
    static private final String SPELL_EFFECT_PATH = "/effect";
    static private final String ATTACK_EFFECT_PATH = "/a_xz";
    static private final String STATUS_EFFECT_PATH = "/a_zhishi";
    static private final String EXPLOSION_EFFECT_PATH = "/a_po";
    static private final int NO_INDEX = -1;

    public static final int MINUS_TWO = -2;
    public static final int MINUS_ONE = -1;
    public static final int ZERO = 0;
    public static final int ONE = 1;

    private static final int TEN = 10;
    private static final int STAGE_0 = 0;
    private static final int STAGE_1 = 1;
    private static final int STAGE_2 = 2;
    private static final int STAGE_3 = 3;
    private static final int KIND_0 = 0;
    private static final int KIND_1 = 1;
    private static final int KIND_2 = 2;
    private static final int LEVEL_0 = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    public static final int ACTION_CODE_0 = 0;
    public static final int ACTION_CODE_1 = 1;
    public static final int ACTION_CODE_2 = 2;
    public static final int ACTION_CODE_3 = 3;
    public static final int ACTION_CODE_4 = 4;
    public static final int ACTION_CODE_5 = 5;
    public static final int ACTION_CODE_6 = 6;
    private static final int UNUSED_ZERO = 0;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_50 = 50;
    public static final int CHOICE_0 = 0;
    public static final int CHOICE_1 = 1;
    public static final int CHOICE_2 = 2;
    private static final int CHOICE_2_ALT = 2;

    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    public static final int SLOT_8 = 8;
    public static final int SLOT_9 = 9;
    public static final int SLOT_10 = 10;
    public static final int SLOT_11 = 11;
    public static final int SLOT_12 = 12;
    public static final int SLOT_13 = 13;
    public static final int SLOT_14 = 14;
    public static final int SLOT_15 = 15;
    public static final int SLOT_16 = 16;
    public static final int SLOT_17 = 17;
    public static final int SLOT_18 = 18;
    public static final int SLOT_19 = 19;
    public static final int SLOT_20 = 20;
    public static final int SLOT_21 = 21;
    public static final int SLOT_22 = 22;
    public static final int SLOT_23 = 23;
    public static final int GROUP_0 = 0;
    public static final int GROUP_1 = 1;
    public static final int GROUP_2 = 2;
    public static final int GROUP_3 = 3;
    public static final int GROUP_4 = 4;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;

    /**
     * Set by the constructor to the most recently built scene; showRestrictedAction draws through
     * it.
     */
    public static BattleScene instance;
    /**
     * Set in loadBattleAssets from GameMain.mapColors, using the current level's type.
     */
    public static int stageIndex;
    /**
     * Skill used by the phase-1 sequence and by selectSkillTargets; it is read here but never
     * assigned.
     */
    public static Frame currentSkill = null;
    /**
     * Item used by the phase-2 sequence and by selectItemTargets; after use, one unit of its id is
     * consumed and its endsTurn flag is passed to endTurn.
     */
    public static Frame nextSkill = null;
    /**
     * When every hero is down, checkBattleEnd offers the revive purchase only while this is true;
     * otherwise the battle is lost at once.
     */
    public static boolean canRetreat = true;
    public static boolean canSurround = true;
    /**
     * Indexed by team count minus one, and the row lists the formation slots passed to
     * setFormation, so a two-hero team uses slots 0 and 2. The player team must hold 1 to 3 units
     * and the enemy team 1 to 5, or the lookup goes out of range.
     */
    private static final byte[][] leftFormationTable = new byte[][]{{1}, {0, 2}, {0, 1, 2}};
    private static final byte[][] rightFormationTable = new byte[][]{{1}, {0, 2}, {0, 1, 2}, {0, 2, 3, 4}, {0, 1, 2, 3, 4}};
    /**
     * Minimum length of one frame in waitFrames, in milliseconds; 80 ms gives at most 12.5 frames
     * per second.
     */
    private static int frameDelayMs = 80;
    /**
     * Reset to 0 just before a skill is applied to the targets.
     */
    public static int actionStep = 0;
    /**
     * Reset to 0 just before an item is applied to the targets.
     */
    public static int effectStep = 0;
    /**
     * Goes up once per full renderFrame and is passed to each unit's render. waitFrames sets it to
     * zero and counts against it, so frames drawn from screenBuffer while skipRender is set do not
     * advance it.
     */
    public static int frameCounter = 0;
    /**
     * One entry per frame of a backdrop shake; with seven entries, a shake lasts seven frames and
     * then drawBackdrop switches back to mode 0.
     */
    public static final int[] shakeOffsets = new int[]{15, 0, -9, 0, 6, 0, -3};
    /**
     * Drawn in place of the whole scene while skipRender is true; drawOverlays still runs on top
     * of it.
     */
    public static Image screenBuffer = null;
    private Image battleBackground = null;
    public boolean battleOver = false;
    public boolean roundEnded = false;
    private boolean inActionPhase = false;
    /**
     * Action chosen for the current actor, as runTurns reads it: -1 normal (no attack), 0 physical
     * attack, 1 skill, 2 item, 3 defend, 4 defeat every opponent.
     */
    int phase = -1;
    public Combatant activeUnit = null;
    /**
     * Set by the target-selection methods and read by each action step and by endTurn;
     * animateTargetsHit and animateItemUse read element 0, so these phases need at least one
     * target.
     */
    public Combatant[] targetUnits = null;
    /**
     * Side the actor belongs to for targeting purposes; selectNextActor swaps actorSide and
     * opponentSide for confused units so that they pick targets from their own team.
     */
    private BaseData actorSide = null;
    private BaseData opponentSide = null;
    private boolean wasAttacked = false;
    private boolean roundStart = false;
    private boolean turnStart = false;
    public Frame[] animations = new Frame[0];
    public Sprite hitEffect = null;
    public Sprite spellEffect = null;
    public Sprite attackEffect = null;
    public Sprite statusEffect = null;
    public Sprite explosionEffect = null;
    /**
     * Filled with heroes first and then enemies by buildUnitList, but sortAndDrawUnits reorders it
     * in place on every frame, so an index says nothing about team after the first draw.
     */
    private Combatant[] allUnits = new Combatant[0];
    private Combatant pendingTarget = null;
    /**
     * -1 while the battle runs; finishBattle reads 0 as victory, 1 as defeat and 2 as escape.
     */
    public int battleResult = -1;
    boolean drawEnabled = true;
    /**
     * Counts frames of the current overlay flash; drawBackdrop fills only when this is a multiple
     * of overlayInterval and ends the flash once it reaches overlayDuration.
     */
    int pulseTick = 0;
    int shakeIndex = 0;
    /**
     * 0 draws the background image, 1 plain black, and 2 to 4 a shaken background; set only
     * through setBackdropMode, which also restarts the shake.
     */
    int backdropMode = 0;
    /**
     * 1 enables the flashing overlay set up by setOverlay; 0 turns it off.
     */
    int overlayMode = 0;
    int overlayColor = 16711680;
    int overlayDuration = 0;
    int overlayInterval = 2;
    /**
     * logHitFlag and logEffectFlag each make the hitEffect sprite advance, one below the units and
     * one above them, with separate tick counters; showBanner turns both on and clearLogState
     * turns both off.
     */
    boolean logHitFlag = false;
    boolean logEffectFlag = false;
    int logTick = 0;
    int logEffectTick = 0;
    boolean drawUnits = false;
    boolean drawFlagA = false;
    boolean drawFlagB = false;
    boolean drawCommandName = false;
    boolean drawFlagC = false;
    boolean skipRender = false;
    boolean drawBattleText = false;
    /**
     * Frame count passed to pendingTarget.renderOverlay; it goes up by one per frame while
     * drawUnits is set.
     */
    private int pendingIndex = 0;
    private GameView canvas;
    private Graphics graphics;
    private Inventory playerTeam;
    private EnemyTeam enemyTeam;

    public BattleScene() {
    }

    /**
     * Takes the drawing context from GameView and the player's team from GameMain.ownTeam, and
     * registers this scene as the shared instance. loadBattleAssets must run before runBattle,
     * because drawing uses the background and effect sprites it loads.
     */
    public BattleScene(GameView canvas, EnemyTeam enemyTeam) {
        this.canvas = canvas;
        this.graphics = GameView.getGraphics();
        this.playerTeam = GameMain.ownTeam;
        this.enemyTeam = enemyTeam;
        instance = this;
    }

    /**
     * Puts the loaded template at index 0 and a copy of it in every other slot; the array needs at
     * least one element.
     */
    private void initSprites(Sprite[] sprites, String path) {
        Sprite template = new Sprite(path, 0, true);

        for(int i = 1; i < sprites.length; ++i) {
            sprites[i] = template.copy();
        }

        sprites[0] = template;
    }

    private void startBattle() {
        // Places each team using the formation row for its size, for example a three-monster team
        // uses slots 0, 1 and 2 of Monster.battlePositions.
        this.playerTeam.setFormation(Hero.battlePositions, leftFormationTable[this.playerTeam.count - 1]);
        this.enemyTeam.setFormation(Monster.battlePositions, rightFormationTable[this.enemyTeam.count - 1]);
        this.playerTeam.resetAll();
        this.enemyTeam.resetAll();
        // Clears the reward lists and exp, so that finishBattle reports only what this battle
        // earned.
        this.playerTeam.toolRewardIds = new int[0];
        this.playerTeam.itemRewardIds = new int[0];
        this.playerTeam.exp = 0;
        // Must come before the init loop, which walks the freshly built allUnits.
        this.buildUnitList();

        for(int i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].init();
        }

        this.drawEnabled = true;
        this.setBackdropMode(0);
        // Mode 0 ignores the parameter array, so null is allowed here.
        this.setOverlay(0, null);
        this.drawUnits = true;
        GameView.resetKeys();
    }

    /**
     * Starts a round by marking every unit as acted and clearing the summoning flag that
     * chooseTarget sets on the highlighted candidate.
     */
    private void resetRound() {
        int i;
        for(i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].acted = true;
            this.allUnits[i].summoning = false;
        }

        // roundStart makes selectNextActor begin with the player side; roundEnded is cleared so
        // that runTurns loops again.
        this.roundStart = true;
        this.turnStart = true;
        this.roundEnded = false;
        this.drawUnits = true;

        // Only player timers tick here; enemy timers tick in selectNextActor once no player unit
        // is left to act.
        for(i = 0; i < this.playerTeam.count; ++i) {
            this.playerTeam.units[i].decrementTimers();
        }

    }

    private void afterRound() {
    }

    /**
     * Waits five frames, then shows a scrolling result message and, on victory, pays out the
     * collected rewards before releasing all battle sprites.
     */
    private void finishBattle() {
        int i = 0;
        this.waitFrames(5);
        StringBuffer message;
        int j;
        switch(this.battleResult) {
            case 0:
                // Victory text is built from parts separated by "|", first the money line, then
                // one line per tool and per item, each name taken from column 0 of the matching
                // FrameDataLoader row.
                message = new StringBuffer();
                message.append("战斗胜利");
                message.append("|");
                message.append("拾取");
                message.append(this.playerTeam.exp);
                // Gold goes up by the whole exp total, which the message reports as money; for
                // example, exp 30 adds 30 gold.
                this.playerTeam.gold += this.playerTeam.exp;
                message.append("钱");

                for(j = 0; j < this.playerTeam.toolRewardIds.length; ++j) {
                    message.append("|");
                    message.append("拾取");
                    message.append(FrameDataLoader.primaryStringRows[this.playerTeam.toolRewardIds[j]][0]);
                    // Each tool id is added once with a zero second argument; duplicates in the
                    // list are added again.
                    this.playerTeam.addTool((short)this.playerTeam.toolRewardIds[j], (short)0, 1);
                }

                for(j = 0; j < this.playerTeam.itemRewardIds.length; ++j) {
                    message.append("|");
                    message.append("拾取");
                    message.append(FrameDataLoader.secondaryStringRows[this.playerTeam.itemRewardIds[j]][0]);
                    this.playerTeam.addOne(this.playerTeam.itemRewardIds[j]);
                }

                // The last argument is true only for the victory message; results 1 and 2 pass
                // false, and any other result shows nothing.
                Ui.showScrollText(message.toString(), 3, 20, true);

                while(i < this.playerTeam.count) {
                    Hero hero = (Hero)this.playerTeam.units[i];
                    // Only surviving heroes gain their actionCounter as experience.
                    if (hero.statusAffected) {
                        hero.gainExperience(hero.actionCounter);
                    }

                    ++i;
                }
                break;
            case 1:
                Ui.showScrollText("战斗失败", 3, 20, false);
                break;
            case 2:
                Ui.showScrollText("逃脱战斗", 3, 20, false);
        }

        this.releaseSprites();
    }

    /**
     * Drops the background and disposes each effect sprite, then lets both teams release their own
     * sprites.
     */
    private void releaseSprites() {
        this.battleBackground = null;
        if (this.spellEffect != null) {
            this.spellEffect.dispose();
            this.spellEffect = null;
        }

        if (this.hitEffect != null) {
            this.hitEffect.dispose();
            this.hitEffect = null;
        }

        if (this.attackEffect != null) {
            this.attackEffect.dispose();
            this.attackEffect = null;
        }

        this.statusEffect.dispose();
        this.statusEffect = null;
        if (this.explosionEffect != null) {
            this.explosionEffect.dispose();
            this.explosionEffect = null;
        }

        this.playerTeam.releaseSprites();
        this.enemyTeam.releaseSprites();
    }

    /**
     * Runs actors one after another until selectNextActor sets roundEnded, which happens when the
     * enemy side has no one left to act.
     */
    private void runTurns() {
        while(!this.roundEnded) {
            this.selectNextActor();
            if (this.roundEnded) {
                break;
            }

            // Clears the hint line before each action so that the previous actor's text does not
            // remain.
            Ui.setHintLines("");
            switch(this.phase) {
                case -1:
                    this.showRestrictedAction();
                    // A unit that cannot act still goes through runNormalAction so that its status
                    // turns count down.
                    this.runNormalAction();
                    break;
                case 0:
                    this.showRestrictedAction();
                    this.runPhysicalAction();
                    break;
                case 1:
                    this.runSpecialAction();
                    break;
                case 2:
                    this.runItemAction();
                    break;
                case 3:
                    // Defend raises this turn's defense to 150%; integer division rounds down, so
                    // 33 gives 49.
                    this.activeUnit.curDefense = this.activeUnit.defense * 150 / 100;
                    this.activeUnit.defenseBuffTurns = 1;
                    this.activeUnit.summoning = false;
                    // The effect sprite is placed at the body sprite's current position, and the
                    // turn waits for that effect plus 10 frames.
                    this.activeUnit.effectSprite.placeAt(15, true, true, false, false, this.activeUnit.bodySprite.posX, this.activeUnit.bodySprite.posY);
                    Ui.showHints("提升50%防御");
                    this.waitFrames(this.activeUnit.effectSprite.getTotalDuration() + 10);
                    // Defend does not go through endTurn, so there is no burn tick or
                    // end-of-battle check on this turn.
                    this.activeUnit.resetActed();
                    break;
                case 4:
                    this.waitFrames(1);
                    // Asks for as many targets as the opponent side holds, then sets each one's hp
                    // to 0.
                    this.targetUnits = this.activeUnit.selectTargets(this, this.opponentSide.count, true, this.opponentSide, false);
                    Ui.showHints("八方破");

                    for(int i = 0; i < this.targetUnits.length; ++i) {
                        this.targetUnits[i].summoning = false;
                        this.targetUnits[i].curHp = 0;
                    }

                    this.setOverlay(1, new int[]{16711680, 10, 2});
                    this.waitFrames(10);
                    // Passes false so that the actor takes no burn tick, while endTurn still
                    // collects the defeated targets and checks for the end.
                    this.endTurn(false);
            }

            // Lets a unit that is still alive and was left unacted, as runNormalAction does,
            // finish its turn handling.
            if (this.activeUnit != null && this.activeUnit.statusAffected && !this.activeUnit.acted) {
                this.activeUnit.onTurnEnd();
            }
        }

    }

    /**
     * Loops until it either finds an actor, filling activeUnit, actorSide, opponentSide, phase
     * and, for some branches, targetUnits, or ends the round. The player side is tried first and
     * the enemy side only after roundStart is cleared.
     */
    private void selectNextActor() {
        boolean found = false;

        while(!found) {
            int i;
            if (this.roundStart) {
                this.actorSide = this.playerTeam;
                this.opponentSide = this.enemyTeam;
                this.inActionPhase = false;
                // First choice is a player unit from pickActor; phase is left as it stands.
                this.activeUnit = this.playerTeam.pickActor(this);
                if (this.activeUnit != null) {
                    found = true;
                } else {
                    // Next is a ready ally, which only runs the normal (no attack) action.
                    this.activeUnit = this.playerTeam.pickReadyAlly();
                    if (this.activeUnit != null) {
                        this.inActionPhase = true;
                        this.phase = -1;
                        found = true;
                    } else {
                        // Last on the player side is a waiting ally, which picks its target with
                        // the sides swapped, so the target comes from the player's own team.
                        this.activeUnit = this.playerTeam.pickWaitingAlly();
                        if (this.activeUnit != null) {
                            this.actorSide = this.enemyTeam;
                            this.opponentSide = this.playerTeam;
                            this.inActionPhase = true;
                            this.targetUnits = this.activeUnit.selectTargets(this, 1, this.inActionPhase, this.opponentSide, false);
                            // If the only target found is the unit itself, or there is none, the
                            // turn falls back to the normal action instead of an attack.
                            if (this.targetUnits.length != 0 && (this.targetUnits.length != 1 || this.targetUnits[0] != this.activeUnit)) {
                                this.phase = 0;
                                found = true;
                            } else {
                                this.phase = -1;
                                found = true;
                            }
                        } else {
                            // No player unit is left, so the enemy side takes over on the next
                            // pass of the loop, after enemy timers tick once.
                            this.roundStart = false;

                            for(i = 0; i < this.enemyTeam.count; ++i) {
                                this.enemyTeam.units[i].decrementTimers();
                            }
                        }
                    }
                }
            } else {
                this.actorSide = this.enemyTeam;
                this.opponentSide = this.playerTeam;
                this.activeUnit = this.enemyTeam.pickEnemyActor();
                if (this.activeUnit != null) {
                    // A frozen enemy only runs the normal action.
                    if (this.activeUnit.frozen) {
                        this.inActionPhase = true;
                        this.phase = -1;
                        found = true;
                    } else if (this.activeUnit.confused) {
                        this.inActionPhase = true;
                        this.actorSide = this.playerTeam;
                        this.opponentSide = this.enemyTeam;
                        this.targetUnits = this.activeUnit.selectTargets(this, 1, this.inActionPhase, this.opponentSide, false);
                        this.phase = 0;
                        found = true;
                    } else {
                        Ui.showHints(this.activeUnit.name + "行动中");
                        this.waitFrames(2);
                        this.inActionPhase = true;
                        // Whatever phase holds after this call decides how targets are picked: one
                        // opponent for phase 0, skill rules for phase 1, and none for any other
                        // value.
                        this.activeUnit.isValidTarget(this);
                        switch(this.phase) {
                            case 0:
                                this.targetUnits = this.activeUnit.selectTargets(this, 1, this.inActionPhase, this.opponentSide, false);
                                break;
                            case 1:
                                this.selectSkillTargets();
                        }

                        found = true;
                    }
                } else {
                    // No enemy is left to act, so the round ends.
                    this.roundEnded = true;
                    found = true;
                }
            }
        }

    }

    private void runNormalAction() {
        this.showRestrictedAction();
        // Clearing acted lets runTurns call onTurnEnd for this unit after the action.
        this.activeUnit.acted = false;
        this.tickStatusTurns();
    }

    /**
     * Physical attack: roll and apply the damage, play the attacker and hit animations, then end
     * the turn with a burn tick.
     */
    private void runPhysicalAction() {
        this.activeUnit.normalAttack();
        this.applySkillEffects();
        this.animateSkill();
        this.endSkillAttack();
    }

    private void applySkillEffects() {
        // Rolls once for the attacker, so every target shares one crit result, which animateSkill
        // also reads.
        this.activeUnit.rollAttack();

        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].attackOther(this.activeUnit);
        }

    }

    private void animateSkill() {
        // Animation 10 is used on a crit and 3 otherwise.
        this.activeUnit.setAnimation(this.activeUnit.critRolled ? 10 : 3);
        int attackerTicks = this.activeUnit.bodySprite.getTotalDuration();
        this.waitFrames(2);
        // Hit reactions are assumed to last at least 8 frames, even when the targets' animations
        // are shorter.
        int longestHit = 8;

        int i;
        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].onHit(this.activeUnit.critRolled ? 1 : 0);
            longestHit = Math.max(longestHit, this.targetUnits[i].bodySprite.getTotalDuration());
        }

        if (this.activeUnit.critRolled) {
            this.setOverlay(1, new int[]{16711680, 3, 2});
        }

        // Two frames of the attacker's animation have already passed, so attackerTicks - 2 is what
        // remains. Either way the total wait is max(longestHit, attackerTicks - 2): with
        // attackerTicks 12 and longestHit 8, it waits 8, resets the targets, then waits 2 and
        // resets the attacker.
        if (longestHit >= attackerTicks - 2) {
            this.waitFrames(attackerTicks - 2);
            this.activeUnit.setAnimation(0);
            this.waitFrames(longestHit - attackerTicks + 2);

            for(i = 0; i < this.targetUnits.length; ++i) {
                this.targetUnits[i].setAnimation(0);
                this.targetUnits[i].clearAnim();
            }
        } else {
            this.waitFrames(longestHit);

            for(i = 0; i < this.targetUnits.length; ++i) {
                this.targetUnits[i].setAnimation(0);
                this.targetUnits[i].clearAnim();
            }

            this.waitFrames(attackerTicks - 2 - longestHit);
            this.activeUnit.setAnimation(0);
        }

    }

    private void endSkillAttack() {
        this.endTurn(true);
    }

    /**
     * Runs clearStatus on every target, then waits six frames if any of them ended with
     * statusAffected false, which this class treats as defeated.
     */
    private void collectDeadTargets() {
        boolean anyDied = false;

        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].clearStatus();
            if (!this.targetUnits[i].statusAffected) {
                anyDied = true;
            }
        }

        if (anyDied) {
            this.waitFrames(6);
        }

    }

    /**
     * Sets the result when one side is finished. A wiped player team is checked first, so defeat
     * wins over victory when both sides are gone and no revive is bought.
     */
    private void checkBattleEnd() {
        boolean anyAlive = false;

        int i;
        for(i = 0; i < this.playerTeam.count; ++i) {
            if (this.playerTeam.units[i].statusAffected) {
                anyAlive = true;
                break;
            }
        }

        if (!anyAlive) {
            if (canRetreat) {
                // Buying item 9 revives and restores every hero; the battle then goes on unless
                // the enemy team is also empty.
                if (Ui.purchaseItem(9)) {
                    for(i = 0; i < this.playerTeam.count; ++i) {
                        this.playerTeam.units[i].statusAffected = true;
                        ((Hero)this.playerTeam.units[i]).restore();
                        this.playerTeam.units[i].setAnimation(0);
                    }

                    if (this.enemyTeam.count <= 0) {
                        this.battleResult = 0;
                        this.roundEnded = true;
                        this.battleOver = true;
                    }
                } else {
                    this.battleResult = 1;
                    this.roundEnded = true;
                    this.battleOver = true;
                }
            } else {
                this.battleResult = 1;
                this.roundEnded = true;
                this.battleOver = true;
            }
        } else if (this.enemyTeam.count <= 0) {
            this.battleResult = 0;
            this.roundEnded = true;
            this.battleOver = true;
        }

    }

    /**
     * Counts down the forced-status turns; at zero or below, all three statuses are cleared and
     * both fields are set to -1. For example, 2 becomes 1 and stays, while 1 becomes 0 and clears.
     */
    private void tickStatusTurns() {
        --this.activeUnit.forcedStatusTurns;
        if (this.activeUnit.forcedStatusTurns <= 0) {
            this.activeUnit.frozen = false;
            this.activeUnit.burning = false;
            this.activeUnit.confused = false;
            this.activeUnit.forcedStatus = -1;
            this.activeUnit.forcedStatusTurns = -1;
        }

    }

    /**
     * Shows a frozen or confused unit's status effect above its head, using effect 4 or 3, and
     * blocks until it ends; for any other unit it returns at once, after clearing highlights and
     * drawUnits.
     */
    private void showRestrictedAction() {
        int ticks = 0;

        for(int i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].summoning = false;
        }

        this.drawUnits = false;
        if (this.activeUnit.frozen) {
            Ui.showHints(this.activeUnit.name + "限制行动");
            this.activeUnit.effectSprite.placeAt(4, true, true, false, false, this.activeUnit.posX, this.activeUnit.posY - this.activeUnit.height);
        } else {
            if (!this.activeUnit.confused) {
                return;
            }

            Ui.showHints(this.activeUnit.name + "处于混乱");
            this.activeUnit.effectSprite.placeAt(3, true, true, false, false, this.activeUnit.posX, this.activeUnit.posY - this.activeUnit.height);
        }

        // Keep drawing until the status effect has finished and at least 20 frames have passed.
        while(true) {
            // This loop draws at a fixed 60 ms per frame instead of using waitFrames, and breaks
            // only once ticks reaches 21, so at least 22 frames, about 1.3 seconds, are shown.
            instance.renderFrame();
            if (!this.activeUnit.effectSprite.enabled && ticks > 20) {
                break;
            }

            ++ticks;
            GameView.flush();
            GameMain.sleepMillis(60L);
        }

    }

    /**
     * Applies burn damage to the actor after its action: a tenth of maxHp, rounded down and capped
     * at current hp. For example, maxHp 250 gives 25, and curHp 12 gives 12; a maxHp below 10
     * gives 0, so no damage text appears.
     */
    private void applyBurnDamage() {
        if (this.activeUnit.burning) {
            Ui.showHints(this.activeUnit.name + "被灼烧");
            this.activeUnit.effectSprite.placeAt(2, true, true, false, false, this.activeUnit.posX, this.activeUnit.posY - this.activeUnit.height);
            int damage = Math.min(this.activeUnit.curHp, this.activeUnit.maxHp * 10 / 100);
            this.activeUnit.curHp -= damage;
            this.waitFrames(this.activeUnit.effectSprite.getTotalDuration() + 2);
            if (damage > 0) {
                this.activeUnit.showFloatingText(-damage, 0);
                this.waitFrames(10);
                this.activeUnit.clearAnim();
                this.activeUnit.clearStatus();
                // A monster defeated by burn pays its reward and leaves the enemy team here, since
                // endTurn's handling only covers targetUnits.
                if (!this.activeUnit.statusAffected && this.activeUnit instanceof Monster) {
                    this.playerTeam.applyReward((Monster)this.activeUnit);
                    this.enemyTeam.removeIfPresent(this.activeUnit);
                }
            }
        }

    }

    /**
     * Skill turn: cast animation, damage, hit animation and effects, then skill bookkeeping and
     * endTurn with a burn tick.
     */
    private void runSpecialAction() {
        this.prepareSkill();
        this.applySkillToTargets();
        this.animateTargetsHit();
        this.finishSkillTurn();
    }

    /**
     * Sets up the skill's look according to its flags: a black backdrop, showing only the actor on
     * its own side, only the targets on the other side, or only the actor and targets moved to
     * centre positions. animateTargetsHit later makes every unit visible again and puts it back in
     * its place.
     */
    private void playSkillEffect() {
        int i;
        if (currentSkill.backdropReset) {
            this.setBackdropMode(1);
        }

        if (currentSkill.highlightSelf) {
            for(i = 0; i < this.actorSide.count; ++i) {
                this.actorSide.units[i].bodySprite.active = false;
            }

            this.activeUnit.bodySprite.active = true;
        }

        if (currentSkill.highlightTargets) {
            for(i = 0; i < this.opponentSide.count; ++i) {
                this.opponentSide.units[i].bodySprite.active = false;
            }

            for(i = 0; i < this.targetUnits.length; ++i) {
                this.targetUnits[i].bodySprite.active = true;
            }
        }

        if (currentSkill.repositionAll) {
            for(i = 0; i < this.allUnits.length; ++i) {
                this.allUnits[i].bodySprite.active = false;
            }

            this.activeUnit.bodySprite.active = true;
            this.placeUnit(this.activeUnit);
            this.setBackdropMode(1);

            for(i = 0; i < this.targetUnits.length; ++i) {
                this.targetUnits[i].bodySprite.active = true;
                this.placeUnit(this.targetUnits[i]);
            }
        }

        if (currentSkill.unusedFlag) {
        }

        // Starts the hit-effect logs and, for banner indexes 1 to 6, the matching event board.
        this.showBanner(currentSkill.bannerIndex);
    }

    /**
     * Plays the cast animation, 8, over two halves of its duration, with the skill effect placed
     * in between when animPhase is 2; for example, a duration of 7 waits 3 and then 3.
     */
    private void prepareSkill() {
        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].summoning = false;
        }

        this.waitFrames(1);
        this.activeUnit.setAnimation(8);
        // Every placeAt call here passes the negation of counterPending as its fifth argument, and
        // buildUnitList sets counterPending to true for enemies and false for heroes.
        this.activeUnit.effectSprite.placeAt(9, true, true, false, !this.activeUnit.counterPending, this.activeUnit.bodySprite.posX, this.activeUnit.bodySprite.posY);
        this.waitFrames(this.activeUnit.bodySprite.getTotalDuration() / 2);
        if (currentSkill.animPhase == 2) {
            this.playSkillEffect();
        }

        this.waitFrames(this.activeUnit.bodySprite.getTotalDuration() / 2);
    }

    private void applySkillToTargets() {
        // The skill is prepared on the actor before any target takes damage, so every applyDamage
        // call sees the same prepared state.
        this.activeUnit.prepareSkill(currentSkill);
        actionStep = 0;

        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].applyDamage(this.activeUnit, currentSkill);
        }

    }

    /**
     * Places the skill effect on every target and times the hit reaction so that the whole step
     * lasts the effect's duration plus two frames. With hitTicks 14 and delayFrames 5, it waits 5,
     * reacts, then waits 11. When animPhase is 1, the skill effect plays after the delay.
     */
    private void animateTargetsHit() {
        int hitTicks = 0;

        int i;
        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].effectSprite.placeAt(currentSkill.animType, true, true, false, !this.targetUnits[i].counterPending, this.targetUnits[i].bodySprite.posX, this.targetUnits[i].bodySprite.posY);
        }

        // The timing comes from the first target's effect only, so the other targets are assumed
        // to play the same duration.
        hitTicks = this.targetUnits[0].effectSprite.getTotalDuration();
        this.waitFrames(currentSkill.delayFrames);
        if (currentSkill.animPhase == 1) {
            this.playSkillEffect();
        }

        this.applyOverlay(hitTicks);

        for(i = 0; i < this.targetUnits.length; ++i) {
            // With hitMode 1, variant 1 uses reaction 2 and variant 2 uses reaction 3, while any
            // other non-zero variant gets no reaction; all other skills use the crit-based
            // reaction.
            if (currentSkill.hitMode == 1 && currentSkill.hitVariant != 0) {
                if (currentSkill.hitVariant == 1) {
                    this.targetUnits[i].onHit(2);
                } else if (currentSkill.hitVariant == 2) {
                    this.targetUnits[i].onHit(3);
                }
            } else {
                this.targetUnits[i].onHit(this.activeUnit.critRolled ? 1 : 0);
            }
        }

        this.waitFrames(hitTicks + 2 - currentSkill.delayFrames);

        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].clearAnim();
            this.targetUnits[i].applyCapture();
        }

        this.clearLogState();

        // Undoes the visibility and repositioning done in playSkillEffect by returning every body
        // sprite to its home position.
        for(i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].bodySprite.active = true;
            this.allUnits[i].setAnimation(0);
            this.allUnits[i].bodySprite.posX = this.allUnits[i].posX;
            this.allUnits[i].bodySprite.posY = this.allUnits[i].posY;
        }

        this.setBackdropMode(0);
        this.waitFrames(1);
    }

    private void clearLogState() {
        this.logHitFlag = false;
        this.logTick = 0;
        this.logEffectFlag = false;
        this.logEffectTick = 0;
    }

    private void finishSkillTurn() {
        this.activeUnit.onSkillUsed(currentSkill);
        this.endTurn(true);
    }

    /**
     * Item turn: the same shape as a skill turn, but the effect comes from nextSkill, one item is
     * consumed, and whether there is a burn tick depends on nextSkill.endsTurn.
     */
    private void runItemAction() {
        this.prepareItem();
        this.applyItemToTargets();
        this.animateItemUse();
        this.finishItemTurn();
    }

    private void prepareItem() {
        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].summoning = false;
        }

        this.waitFrames(1);
        this.activeUnit.setAnimation(5);
        this.activeUnit.effectSprite.placeAt(9, true, true, false, !this.activeUnit.counterPending, this.activeUnit.bodySprite.posX, this.activeUnit.bodySprite.posY);
    }

    private void applyItemToTargets() {
        this.activeUnit.setEffectFromSkill(nextSkill);
        effectStep = 0;

        for(int i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].applySkill(this.activeUnit, nextSkill);
        }

    }

    /**
     * Places effect 9 on every target and waits the first target's effect duration plus 10 frames
     * before clearing the hit animations and resetting every unit.
     */
    private void animateItemUse() {
        int i;
        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].effectSprite.placeAt(9, true, true, false, !this.targetUnits[i].counterPending, this.targetUnits[i].bodySprite.posX, this.targetUnits[i].bodySprite.posY);
        }

        int hitTicks = this.targetUnits[0].effectSprite.getTotalDuration();

        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].onHit(this.activeUnit.critRolled ? 1 : 0);
        }

        this.waitFrames(hitTicks + 10);

        for(i = 0; i < this.targetUnits.length; ++i) {
            this.targetUnits[i].clearAnim();
        }

        this.clearLogState();
        this.waitFrames(1);

        for(i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].bodySprite.active = true;
            this.allUnits[i].setAnimation(0);
            this.allUnits[i].bodySprite.posX = this.allUnits[i].posX;
            this.allUnits[i].bodySprite.posY = this.allUnits[i].posY;
        }

        this.waitFrames(1);
    }

    private void finishItemTurn() {
        // Uses one of nextSkill.id from the category passed as ONE.
        this.playerTeam.consume(ONE, nextSkill.id, 1);
        this.endTurn(nextSkill.endsTurn);
    }

    private void clearAllEffects() {
        this.clearEffectA();
        this.clearEffectB();
        this.clearEffectC();
        this.clearEffectD();
    }

    private void clearEffectA() {
    }

    private void clearEffectB() {
    }

    private void clearEffectC() {
    }

    private void clearEffectD() {
    }

    private void drawText() {
        Ui.drawHints(this.graphics);
    }

    private void drawBackdrop() {
        // The backdrop is drawn first, and the overlay flash after it, so both end up under the
        // units drawn later in renderFrame.
        switch(this.backdropMode) {
            case 0:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                this.graphics.drawImage(this.battleBackground, 0, 0, 0);
                break;
            case 1:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                break;
            case 2:
            case 3:
            case 4:
                // Modes 2-4 shake the background horizontally, vertically or both.
                int axes = this.backdropMode - 1;
                int offsetX = (axes & 1) != 0 ? shakeOffsets[this.shakeIndex] : 0;
                int offsetY = (axes & 2) != 0 ? shakeOffsets[this.shakeIndex] + 0 : 0;
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                this.graphics.drawImage(this.battleBackground, offsetX, offsetY, 0);
                // Moves one offset per drawn frame, and after the seventh offset the backdrop
                // returns to mode 0.
                ++this.shakeIndex;
                if (this.shakeIndex >= shakeOffsets.length) {
                    this.setBackdropMode(0);
                    this.shakeIndex = 0;
                }
        }

        switch(this.overlayMode) {
            case 1:
                // Fills only on every overlayInterval-th frame; with duration 10 and interval 2,
                // it fills on frames 0, 2, 4, 6 and 8 and then turns itself off.
                if (this.pulseTick % this.overlayInterval == 0) {
                    this.graphics.setColor(this.overlayColor);
                    this.graphics.fillRect(0, 0, GameView.getScreenWidth(), GameView.getScreenHeight());
                }

                ++this.pulseTick;
                if (this.pulseTick >= this.overlayDuration) {
                    this.pulseTick = 0;
                    this.setOverlay(0, null);
                }
        }

    }

    /**
     * Advances the shared hitEffect sprite one tick, under the units, while logHitFlag is set.
     */
    private void drawHitLog() {
        if (this.logHitFlag && this.hitEffect != null) {
            Ui.updateSprites(this.hitEffect.sprite, GameView.getGraphics(), this.logTick++);
        }

    }

    private void sortAndDrawUnits() {
        int i;
        int j;
        // Sort by vertical position so lower units are drawn on top.
        for(i = 0; i < this.allUnits.length - 1; ++i) {
            for(j = i + 1; j < this.allUnits.length; ++j) {
                if (this.allUnits[i].bodySprite.posY > this.allUnits[j].bodySprite.posY) {
                    Combatant swap = this.allUnits[i];
                    this.allUnits[i] = this.allUnits[j];
                    this.allUnits[j] = swap;
                }
            }
        }

        // Units are rendered in the sorted order, and allUnits keeps that order afterwards.
        for(i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].render(this.graphics, frameCounter);
        }

    }

    /**
     * Draws the same hitEffect sprite again above the units, with its own tick counter.
     */
    private void drawEffectLog() {
        if (this.logEffectFlag && this.hitEffect != null) {
            Ui.updateSprites(this.hitEffect.sprite, GameView.getGraphics(), this.logEffectTick++);
        }

    }

    /**
     * Runs even when skipRender is set, so the status message, the selected-target highlight and
     * the full-screen effects stay visible over screenBuffer.
     */
    private void drawOverlays() {
        Ui.drawStatusMessage(this.graphics);
        // While a target is being picked, battle text and the status message are cleared each
        // frame, and the pending target's name and overlay are drawn instead.
        if (this.drawUnits) {
            this.drawBattleText = false;
            Ui.setStatusMessage(null);
            if (this.pendingTarget != null) {
                Ui.showSelectedName(this.pendingTarget);
                this.pendingTarget.renderOverlay(this.graphics, this.pendingIndex);
                ++this.pendingIndex;
            }
        }

        if (this.drawCommandName) {
            Ui.drawCommandName();
        }

        if (this.drawFlagA) {
        }

        if (this.drawFlagB) {
        }

        if (this.drawBattleText) {
            Ui.drawHints(this.graphics);
        }

        // Each full-screen effect is drawn at 0,0 and advanced one frame, only while it is both
        // enabled and active.
        if (this.attackEffect != null && this.attackEffect.enabled && this.attackEffect.active) {
            this.attackEffect.draw(this.graphics, 0, 0);
            this.attackEffect.advanceFrame();
        }

        if (this.explosionEffect != null && this.explosionEffect.enabled && this.explosionEffect.active) {
            this.explosionEffect.draw(this.graphics, 0, 0);
            this.explosionEffect.advanceFrame();
        }

    }

    /**
     * Moves a unit to its team's slot-1 position, nudged 10 pixels toward the centre (monsters
     * +10, heroes -10), and moves its effect sprite with it.
     */
    private void placeUnit(Combatant unit) {
        if (unit instanceof Monster) {
            unit.bodySprite.posX = Monster.battlePositions[1][0] + 10;
            unit.bodySprite.posY = Monster.battlePositions[1][1];
            unit.effectSprite.posX = unit.bodySprite.posX;
            unit.effectSprite.posY = unit.bodySprite.posY;
        } else {
            unit.bodySprite.posX = Hero.battlePositions[1][0] - 10;
            unit.bodySprite.posY = Hero.battlePositions[1][1];
            unit.effectSprite.posX = unit.bodySprite.posX;
            unit.effectSprite.posY = unit.bodySprite.posY;
        }

    }

    /**
     * Both hit-effect logs restart from tick 0. Index 0 switches them straight back off, indexes 1
     * to 6 also start a board from GameMain.eventTable row index - 1, and any other index leaves
     * the logs running with no board.
     */
    private void showBanner(int index) {
        this.logHitFlag = true;
        this.logTick = 0;
        this.logEffectFlag = true;
        this.logEffectTick = 0;
        switch(index) {
            case 0:
                this.clearLogState();
                break;
            case 1:
                Ui.initBoard(GameMain.eventTable[0][0], GameMain.eventTable[0][1], GameMain.eventTable[0][2]);
                break;
            case 2:
                Ui.initBoard(GameMain.eventTable[1][0], GameMain.eventTable[1][1], GameMain.eventTable[1][2]);
                break;
            case 3:
                Ui.initBoard(GameMain.eventTable[2][0], GameMain.eventTable[2][1], GameMain.eventTable[2][2]);
                break;
            case 4:
                Ui.initBoard(GameMain.eventTable[3][0], GameMain.eventTable[3][1], GameMain.eventTable[3][2]);
                break;
            case 5:
                Ui.initBoard(GameMain.eventTable[4][0], GameMain.eventTable[4][1], GameMain.eventTable[4][2]);
                break;
            case 6:
                Ui.initBoard(GameMain.eventTable[5][0], GameMain.eventTable[5][1], GameMain.eventTable[5][2]);
        }

    }

    /**
     * Overlay kinds 1 and 2 flash a colour for hitTicks - delayFrames frames, every second frame,
     * which is the remaining hit wait minus two frames. Any non-zero skill backdropMode, such as a
     * shake, is also applied.
     */
    private void applyOverlay(int hitTicks) {
        switch(currentSkill.overlayKind) {
            case 1:
                this.setOverlay(1, new int[]{16711680, hitTicks - currentSkill.delayFrames, 2});
                break;
            case 2:
                this.setOverlay(1, new int[]{16777215, hitTicks - currentSkill.delayFrames, 2});
        }

        if (currentSkill.backdropMode != 0) {
            this.setBackdropMode(currentSkill.backdropMode);
        }

    }

    /**
     * Copies the candidates into an array and lets the player cycle through them, returning the
     * first valid one confirmed. When skip is true, the loop never runs and the first candidate is
     * returned without any drawing.
     */
    public Combatant chooseTarget(Vector candidates, int index, boolean skip) {
        Combatant[] units = new Combatant[candidates.size()];

        for(int i = 0; i < units.length; ++i) {
            units[i] = (Combatant)candidates.elementAt(i);
        }

        Ui.showHints(null);
        this.drawUnits = true;
        int selected = 0;

        // Key 17 cycles through the candidates; the action key confirms a valid one.
        while(!skip) {
            GameMain.beginFrame();

            // Only the current choice keeps its summoning flag, which marks the highlighted
            // candidate.
            for(int i = 0; i < units.length; ++i) {
                units[i].summoning = false;
            }

            if (GameView.isPressed(17)) {
                selected = Ui.stepIndex(selected, units.length, true);
            } else if (GameView.isActionPressed() && units[selected].isValidTarget(this)) {
                return units[selected];
            }

            units[selected].summoning = true;
            this.setPendingTarget(units[selected]);
            this.renderFrame();
            GameMain.endFrame();
        }

        return units[selected];
    }

    /**
     * Mode 1 needs a three-element array of colour, duration in frames and flash interval; the
     * interval is used as a divisor in drawBackdrop, so it must not be zero. Other modes ignore
     * params.
     */
    public void setOverlay(int mode, int[] params) {
        this.overlayMode = mode;
        switch(mode) {
            case 1:
                this.overlayColor = params[0];
                this.pulseTick = 0;
                this.overlayDuration = params[1];
                this.overlayInterval = params[2];
        }

    }

    public void placeSpriteLeft(Sprite sprite, int animState, int playMode) {
        // Subtraction binds tighter than the shift, so this is ((height - 95) >> 1) - 18, and the
        // +18 below brings it back; a 320-pixel screen gives posY 112.
        int top = (GameView.getScreenHeight() - 29 - 66 >> 1) + 29 + 43 - 87 - 3;
        sprite.posX = GameView.getScreenWidth() >> 1;
        sprite.posY = top;
        sprite.posY += 18;
        sprite.setAnimState(animState, false);
        sprite.enabled = true;
        sprite.active = true;
        // Mode 0 loops the animation, 1 plays it once without patrolling, and 2 turns patrolling
        // on; other values leave the flags unchanged.
        switch(playMode) {
            case 0:
                sprite.looping = true;
                break;
            case 1:
                sprite.looping = false;
                sprite.patrolling = false;
                break;
            case 2:
                sprite.patrolling = true;
        }

    }

    /**
     * Shifts every later unit down one place over the removed one, then drops the last array slot.
     */
    public void removeUnit(Combatant unit) {
        for(int i = 0; i < this.allUnits.length; ++i) {
            if (unit == this.allUnits[i]) {
                for(int j = i + 1; j < this.allUnits.length; ++j) {
                    this.allUnits[j - 1] = this.allUnits[j];
                }
            }
        }

        Combatant[] remaining = new Combatant[this.allUnits.length - 1];
        System.arraycopy(this.allUnits, 0, remaining, 0, remaining.length);
        this.allUnits = remaining;
    }

    public void loadBattleAssets() {
        // The background image path and stageIndex both come from the current level's entry in
        // GameMain.typeTable; the drawTip calls advance a loading indicator from 70 to 90.
        this.battleBackground = MathUtil.loadImage(GameMain.mapImagePaths[GameMain.typeTable[GameMain.level]]);
        GameMain.drawTip(70);
        stageIndex = GameMain.mapColors[GameMain.typeTable[GameMain.level]];
        this.spellEffect = new Sprite(SPELL_EFFECT_PATH, 0, true);
        GameMain.drawTip(75);
        this.attackEffect = new Sprite(ATTACK_EFFECT_PATH, 0, true);
        this.hitEffect = new Sprite(HIT_EFFECT_PATH, 0, true);
        this.explosionEffect = new Sprite(EXPLOSION_EFFECT_PATH, 0, true);
        GameMain.drawTip(80);
        this.statusEffect = new Sprite(STATUS_EFFECT_PATH, 0, true);
        GameMain.drawTip(85);
        this.playerTeam.attachBattle(this);
        GameMain.drawTip(90);
        this.enemyTeam.attachBattle(this);
        // Enemy team id -1 mirrors every enemy body sprite.
        if (this.enemyTeam.id == -1) {
            for(int i = 0; i < this.enemyTeam.count; ++i) {
                this.enemyTeam.units[i].bodySprite.mirrored = true;
            }
        }

    }

    /**
     * Shows the start hint, sets up both teams and resets every unit to animation 0, then plays
     * rounds until battleOver is set by checkBattleEnd.
     */
    public void runBattle() {
        Ui.showHints("战斗开始");
        this.startBattle();

        for(int i = 0; i < this.allUnits.length; ++i) {
            this.allUnits[i].setAnimation(0);
        }

        while(!this.battleOver) {
            this.resetRound();
            this.runTurns();
            this.afterRound();
        }

        this.finishBattle();
    }

    public void buildUnitList() {
        this.allUnits = new Combatant[this.playerTeam.count + this.enemyTeam.count];
        int slot = 0;

        int i;
        for(i = 0; i < this.playerTeam.count; ++i) {
            // counterPending is false for heroes and true for monsters; the effect placement calls
            // rely on this to pass their fifth argument.
            this.playerTeam.units[i].counterPending = false;
            this.allUnits[slot] = this.playerTeam.units[i];
            ++slot;
        }

        for(i = 0; i < this.enemyTeam.count; ++i) {
            this.enemyTeam.units[i].counterPending = true;
            this.allUnits[slot] = this.enemyTeam.units[i];
            ++slot;
        }

    }

    /**
     * Scopes 0 to 2 pick one, targetCount or all units from the actor's side, and scopes 3 to 5 do
     * the same on the opponent side; any other scope asks for one target with a null side. It
     * returns false only when no targets come back.
     */
    public boolean selectSkillTargets() {
        boolean result = true;
        BaseData side = null;
        int count;
        switch(currentSkill.targetScope) {
            case ZERO:
                side = this.actorSide;
                count = ONE;
                break;
            case ONE:
                side = this.actorSide;
                count = currentSkill.targetCount;
                break;
            case 2:
                side = this.actorSide;
                count = this.actorSide.count;
                break;
            case 3:
                side = this.opponentSide;
                count = ONE;
                break;
            case 4:
                side = this.opponentSide;
                count = currentSkill.targetCount;
                break;
            case 5:
                side = this.opponentSide;
                count = this.opponentSide.count;
                break;
            default:
                count = ONE;
        }

        this.targetUnits = this.activeUnit.selectTargets(this, count, this.inActionPhase, side, currentSkill.revives);
        return this.targetUnits.length == 0 ? false : result;
    }

    public void placeSpriteRight(Sprite sprite, int animState, int playMode) {
        int top = (GameView.getScreenHeight() - 29 - 66 >> 1) + 29 + 43;
        sprite.posX = GameView.getScreenWidth() >> 1;
        sprite.posY = top;
        sprite.posY += 18;
        sprite.setAnimState(animState, true);
        sprite.enabled = true;
        sprite.active = true;
        switch(playMode) {
            case 0:
                sprite.looping = true;
                break;
            case 1:
                sprite.looping = false;
                sprite.patrolling = false;
                break;
            case 2:
                sprite.patrolling = true;
        }

    }

    /**
     * Picks one opponent for the given unit and makes it the pending target shown by drawOverlays;
     * it returns false when there is none.
     */
    public boolean selectCounterTarget(Combatant unit) {
        boolean found = false;
        this.targetUnits = unit.selectTargets(this, ONE, this.inActionPhase, this.opponentSide, false);
        if (this.targetUnits.length != 0) {
            this.pendingTarget = this.targetUnits[0];
            found = true;
        }

        return found;
    }

    /**
     * Uses the same scope rules as selectSkillTargets, but with nextSkill.
     */
    public boolean selectItemTargets() {
        boolean result = true;
        BaseData side = null;
        int count;
        switch(nextSkill.targetScope) {
            case ZERO:
                side = this.actorSide;
                count = ONE;
                break;
            case ONE:
                side = this.actorSide;
                count = nextSkill.targetCount;
                break;
            case 2:
                side = this.actorSide;
                count = this.actorSide.count;
                break;
            case 3:
                side = this.opponentSide;
                count = ONE;
                break;
            case 4:
                side = this.opponentSide;
                count = nextSkill.targetCount;
                break;
            case 5:
                side = this.opponentSide;
                count = this.opponentSide.count;
                break;
            default:
                count = ONE;
        }

        this.targetUnits = this.activeUnit.selectTargets(this, count, this.inActionPhase, side, nextSkill.revives);
        return this.targetUnits.length == 0 ? false : result;
    }

    /**
     * Draws the backdrop, the lower hit log, the depth-sorted units, the upper hit log and the
     * hints, then counts the frame; the overlays are drawn last in both cases.
     */
    public void renderFrame() {
        if (!this.skipRender) {
            this.drawBackdrop();
            this.drawHitLog();
            this.sortAndDrawUnits();
            this.drawEffectLog();
            this.drawText();
            ++frameCounter;
        } else {
            this.graphics.drawImage(screenBuffer, 0, 0, 0);
        }

        this.drawOverlays();
    }

    public void flushFrame() {
    }

    public void releaseFrameAll() {
    }

    public void setPendingTarget(Combatant unit) {
        this.pendingTarget = unit;
    }

    /**
     * Blocks the caller for the given number of counted frames, padding each frame to
     * frameDelayMs. For example, a render taking 30 ms is followed by a 50 ms sleep. A count of
     * zero or less returns at once, and each call restarts frameCounter from zero.
     */
    public void waitFrames(int frames) {
        frameCounter = 0;

        while(frameCounter < frames) {
            long start = System.currentTimeMillis();
            this.renderFrame();
            GameView.flush();
            if (System.currentTimeMillis() - start < (long)frameDelayMs) {
                GameMain.sleepMillis(start + (long)frameDelayMs - System.currentTimeMillis());
            }
        }

    }

    /**
     * Restarts the shake at its first offset whenever the mode changes.
     */
    public void setBackdropMode(int mode) {
        this.backdropMode = mode;
        this.shakeIndex = 0;
    }

    public void endTurn(boolean applyStatus) {
        // With effectType 128, defeated targets are neither collected nor rewarded, but they are
        // still removed from the enemy team below.
        if (this.activeUnit.effectType != 128) {
            this.collectDeadTargets();

            for(int i = 0; i < this.targetUnits.length; ++i) {
                if (!this.targetUnits[i].statusAffected && this.targetUnits[i] instanceof Monster) {
                    this.playerTeam.applyReward((Monster)this.targetUnits[i]);
                }
            }
        }

        // Removes every defeated monster target from the enemy team, which lowers the count that
        // checkBattleEnd reads to decide victory.
        for(int i = 0; i < this.targetUnits.length; ++i) {
            if (!this.targetUnits[i].statusAffected && this.targetUnits[i] instanceof Monster) {
                this.enemyTeam.removeIfPresent(this.targetUnits[i]);
            }
        }

        // The burn tick and the reset of acted happen only when asked for, after the targets are
        // handled, so the actor can still be defeated by burn on this turn.
        if (applyStatus) {
            this.applyBurnDamage();
            this.activeUnit.resetActed();
        }

        this.checkBattleEnd();
    }
}
