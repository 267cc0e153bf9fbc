/*
 * Enemy combatant whose data record adds drop tables, skill weights, a single resistance entry and
 * a capture tool to the Combatant fields. On its turn isValidTarget chooses between a weighted
 * skill and phase 0, and performAction goes to counterAttack, which clears the status of the
 * living hero with the highest turnKey. rollCapture turns level gap and remaining hp into a chance
 * out of 10000. copyFrom reallocates each drop and weight array, so a clone made by clone shares
 * none of them with its template.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.app.display.Graphics;

/**
 * An enemy combatant loaded from data, with drop tables, skill weight table and a capture rule in
 * rollCapture.
 */
public class Monster extends Combatant
{
    public static final short[][] battlePositions;
    /**
     * Matched by index with toolDropRates; load reads each of the two with its own count.
     */
    public short[] toolDropIds;
    public short[] toolDropRates;
    /**
     * Matched by index with itemDropRates, each read with its own count.
     */
    public short[] itemDropIds;
    public short[] itemDropRates;
    /**
     * Percent weights matched by index with skillIds and walked in isValidTarget.
     */
    public short[] skillWeights;
    public int monsterRank;
    /**
     * Percent chance per turn to try a skill; it is 20 until load reads the real value.
     */
    public int skillChance;
    /**
     * -1 means no capture tool, and rollCapture then returns 1 at once.
     */
    public short captureToolId;
    public static final int STATE_A = 5;
    public static final int STATE_B = 6;
    public static final int STATE_C = 7;
    public static final int STATE_D = 8;
    public static final int STATE_E = 9;
    public static final int STATE_F = 10;
    public static final int STATE_G = 11;
    public static final int STATE_H = 12;
    
    static {
        battlePositions = new short[][] { { 48, 171 }, { 35, 203 }, { 22, 235 }, { 81, 187 }, { 68, 214 } };
    }
    
    public Monster() {
        toolDropIds = new short[0];
        toolDropRates = new short[0];
        itemDropIds = new short[0];
        itemDropRates = new short[0];
        skillWeights = new short[0];
        monsterRank = 0;
        skillChance = 20;
        captureToolId = -1;
    }
    
    /**
     * Index of the largest value among the count entries starting at start; on ties the earliest
     * wins. count must be at least 1.
     */
    public int indexOfMax(final int[] values, final int start, final int count) {
        int maxValue = values[start];
        int maxIndex = start;
        for (int i = start + 1; i < start + count; ++i) {
            if (maxValue < values[i]) {
                maxValue = values[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }
    
    @Override
    public void performAction(final Inventory inventory, final EnemyTeam enemyTeam) {
        // Each monster turn goes straight to counterAttack.
        this.counterAttack(inventory, enemyTeam);
    }
    
    @Override
    public void renderOverlay(final Graphics graphics, final int tick) {
        Ui.drawPortrait(graphics, this);
    }
    
    @Override
    public void load(final DataInputStream dataInputStream) {
        super.load(dataInputStream);
        try {
            // level starts at initialLevel, which the Combatant part of the record supplies.
            this.level = this.initialLevel;
            this.monsterRank = dataInputStream.readShort();
            this.skillChance = dataInputStream.readShort();
            this.toolDropIds = new short[dataInputStream.readShort()];
            for (int i = 0; i < this.toolDropIds.length; ++i) {
                this.toolDropIds[i] = dataInputStream.readShort();
            }
            this.toolDropRates = new short[dataInputStream.readShort()];
            for (int j = 0; j < this.toolDropRates.length; ++j) {
                this.toolDropRates[j] = dataInputStream.readShort();
            }
            this.itemDropIds = new short[dataInputStream.readShort()];
            for (int k = 0; k < this.itemDropIds.length; ++k) {
                this.itemDropIds[k] = dataInputStream.readShort();
            }
            this.itemDropRates = new short[dataInputStream.readShort()];
            for (int l = 0; l < this.itemDropRates.length; ++l) {
                this.itemDropRates[l] = dataInputStream.readShort();
            }
            this.skillWeights = new short[dataInputStream.readShort()];
            for (int n = 0; n < this.skillWeights.length; ++n) {
                this.skillWeights[n] = dataInputStream.readShort();
            }
            // The table is zeroed first, so only the single entry read below is non-zero.
            for (int n2 = 0; n2 < this.resistTable.length; ++n2) {
                this.resistTable[n2] = 0;
            }
            // targetSlot names the one resistance entry that is read and must be a valid index
            // into resistTable; the next short is that entry's value.
            this.targetSlot = dataInputStream.readShort();
            this.resistTable[this.targetSlot] = dataInputStream.readShort();
            this.captureToolId = dataInputStream.readShort();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Index of the smallest value among the count entries from start; ties keep the earliest.
     */
    public int indexOfMin(final int[] values, final int start, final int count) {
        int minValue = values[start];
        int minIndex = start;
        for (int i = start + 1; i < start + count; ++i) {
            if (minValue > values[i]) {
                minValue = values[i];
                minIndex = i;
            }
        }
        return minIndex;
    }
    
    @Override
    public Vector collectTargets(final BattleScene battleScene) {
        return null;
    }
    
    @Override
    public void counterAttack(final Inventory inventory, final EnemyTeam enemyTeam) {
        // Gathers turnKey of living heroes only; members maps the chosen index back to the member
        // index, which differs when someone before it is dead.
        final int[] turnKeys = new int[inventory.count];
        final int[] members = new int[inventory.count];
        int living = 0;
        for (int i = 0; i < inventory.count; ++i) {
            if (inventory.units[i].statusAffected) {
                turnKeys[living] = ((Hero)inventory.units[i]).turnKey;
                members[living] = i;
                ++living;
            }
        }
        // Ties go to the earlier living hero. With living heroes at units 0 and 2 holding turnKey
        // 40 and 70, turnKeys is {40, 70} and members {0, 2}; indexOfMax returns 1, so units[2] is
        // cleared. With no living hero, living is 0 and member 0 is chosen.
        inventory.units[members[this.indexOfMax(turnKeys, 0, living)]].clearStatus();
    }
    
    @Override
    public void setAnimation(final int animation) {
        // Poses 3 and 10 both show pose 3, 6 falls back to 0, and 5, 8, 9, 11 and 12 show pose 0
        // with the second flag set. Only poses 0 and 1 are placed at posX/posY; the rest stay at
        // the sprite's current position.
        switch (animation) {
            case 3:
            case 10: {
                this.bodySprite.placeAt(3, false, false, false, false, this.bodySprite.posX, this.bodySprite.posY);
                break;
            }
            case 1: {
                this.bodySprite.placeAt(animation, true, false, false, false, this.posX, this.posY);
                break;
            }
            case 6: {
                this.setAnimation(0);
                break;
            }
            case 0: {
                this.bodySprite.placeAt(animation, false, false, true, false, this.posX, this.posY);
                break;
            }
            case 5:
            case 8:
            case 9:
            case 11:
            case 12: {
                this.bodySprite.placeAt(0, true, false, false, false, this.bodySprite.posX, this.bodySprite.posY);
                break;
            }
            default: {
                this.bodySprite.placeAt(animation, false, false, false, false, this.bodySprite.posX, this.bodySprite.posY);
                break;
            }
        }
    }
    
    @Override
    public Object clone() {
        final Monster monster = new Monster();
        monster.copyFrom(this);
        return monster;
    }
    
    @Override
    public int calcSkillDamage(final Frame frame) {
        return 0;
    }
    
    @Override
    public void copyFrom(final Combatant combatant) {
        // resistTable is copied into the existing array rather than reallocated, so both monsters'
        // tables must have the same length.
        super.copyFrom(combatant);
        final Monster monster = (Monster)combatant;
        this.toolDropIds = new short[monster.toolDropIds.length];
        MathUtil.copy(monster.toolDropIds, 0, this.toolDropIds, 0, this.toolDropIds.length);
        this.toolDropRates = new short[monster.toolDropRates.length];
        MathUtil.copy(monster.toolDropRates, 0, this.toolDropRates, 0, this.toolDropRates.length);
        this.itemDropIds = new short[monster.itemDropIds.length];
        MathUtil.copy(monster.itemDropIds, 0, this.itemDropIds, 0, this.itemDropIds.length);
        this.itemDropRates = new short[monster.itemDropRates.length];
        MathUtil.copy(monster.itemDropRates, 0, this.itemDropRates, 0, this.itemDropRates.length);
        this.skillWeights = new short[monster.skillWeights.length];
        MathUtil.copy(monster.skillWeights, 0, this.skillWeights, 0, this.skillWeights.length);
        MathUtil.copy(monster.resistTable, 0, this.resistTable, 0, this.resistTable.length);
        this.targetSlot = monster.targetSlot;
        this.captureToolId = monster.captureToolId;
        this.monsterRank = monster.monsterRank;
        this.expReward = monster.expReward;
        this.skillChance = monster.skillChance;
        this.targetIndex = monster.targetIndex;
        if (monster.bodySprite != null) {
            this.bodySprite = monster.bodySprite.copyFrom(monster.bodySprite);
        }
        else {
            this.bodySprite = null;
        }
    }
    
    /**
     * Returns 1 when captureToolId is -1, 0 when the level gap is below -5 or the roll is within
     * chance, and 2 otherwise. levelFactor is 100 below captureLevelGapFull and falls linearly to
     * 0 at captureLevelGapMax, and hp scales the same way between captureHpPercentFull and
     * captureHpPercentMax. For example, with gap limits 2 and 6 and gap 4, levelFactor is 50; with
     * hp limits 20 and 70 at 45 percent hp, the hp factor is 50, chance is 2500, and rolls 0-2500
     * return 0.
     */
    @Override
    public int rollCapture(final Combatant combatant) {
        if (this.captureToolId == -1) {
            return 1;
        }
        final int levelGap = this.level - combatant.level;
        if (levelGap < -5) {
            return 0;
        }
        if (levelGap >= Combatant.captureLevelGapMax) {
            return 2;
        }
        int levelFactor;
        if (levelGap < Combatant.captureLevelGapFull) {
            levelFactor = 100;
        }
        else {
            levelFactor = (Combatant.captureLevelGapMax - levelGap) * 100 / (Combatant.captureLevelGapMax - Combatant.captureLevelGapFull);
        }
        // Integer percent of remaining hp; curHp 45 of maxHp 100 gives 45.
        final int hpPercent = this.curHp * 100 / this.maxHp;
        int chance = 0;
        if (hpPercent < Combatant.captureHpPercentFull) {
            chance = levelFactor * 100;
        }
        else {
            if (hpPercent >= Combatant.captureHpPercentMax) {
                return 2;
            }
            chance = levelFactor * (MathUtil.clamp(Combatant.captureHpPercentMax - hpPercent, 0, Combatant.captureHpPercentMax - Combatant.captureHpPercentFull) * 100 / (Combatant.captureHpPercentMax - Combatant.captureHpPercentFull));
        }
        return (MathUtil.random(0, 9999) > chance) ? 2 : 0;
    }
    
    @Override
    public void init() {
        // Resets to base stats, then runs Combatant.init.
        this.restoreBaseStats();
        super.init();
    }
    
    @Override
    public void clearStatus() {
        // A monster left with statusAffected false plays effect pose 1 at its position, and its
        // body sprite is deactivated.
        super.clearStatus();
        if (!this.statusAffected) {
            this.effectSprite.placeAt(1, true, true, false, false, this.posX, this.posY);
            this.bodySprite.active = false;
        }
    }
    
    /**
     * skillChance is the percent chance of using a skill. The weights are walked with one 0-99
     * roll, so weights 30 and 50 pick the first skill on 0-29 and the second on 30-79; a roll past
     * their sum falls back to phase 0. skillIds must be at least as long as skillWeights.
     */
    @Override
    public boolean isValidTarget(final BattleScene battleScene) {
        if (MathUtil.random(0, 99) < this.skillChance) {
            battleScene.phase = 1;
            // pick a skill by walking the weight table with one roll
            int roll = MathUtil.random(0, 99);
            for (int i = 0; i < this.skillWeights.length; ++i) {
                if (roll < this.skillWeights[i]) {
                    BattleScene.currentSkill = FrameDataLoader.loadFrame(2, this.skillIds[i]);
                    return true;
                }
                roll -= this.skillWeights[i];
            }
            battleScene.phase = 0;
        }
        else {
            battleScene.phase = 0;
        }
        return true;
    }
}
