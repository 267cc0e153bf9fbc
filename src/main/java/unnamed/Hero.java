/*
 * Models a player-side combatant. Fixed data comes from load, per-save progress goes through save
 * and loadState, and derived stats are rebuilt by recalculateStats from base values, equipped item
 * frames, passive skill frames of kind 2 and the saved bonuses. Equipment is kept as two parallel
 * arrays of item ids and enhance levels, with -1 marking an empty slot, and the frames are fetched
 * from FrameDataLoader when needed. Level-ups in gainExperience and equipment changes in
 * setEquipment both go through recalculateStats. loadState starts from initialLevel and rebuilds
 * through setLevel and recalculateStats, so the base and growth values from load must already be
 * in place. Battle hooks send a player turn to the UI menu and adjust energy, morale and hp.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.app.display.Graphics;
import com.app.display.Image;

public class Hero extends Combatant {

    public static final int SKILL_SLOTS = 5;

	/**
	 * Read by load; restoreBaseStats copies it into maxEnergy before equipment, passive skills and
	 * bonusLuck are added on top.
	 */
	public int baseMaxEnergy;
	/**
	 * Read by load; restoreBaseStats copies it into maxMorale.
	 */
	public int baseMaxMorale;
	/**
	 * load stores the read value plus one; canUse compares it with a frame's requiredGender, where
	 * 0 accepts any gender.
	 */
	public int gender;
	/**
	 * Copied into baseTurnKey by restoreBaseStats, and from there into turnKey by restore.
	 */
	public int baseSpeed;
	/**
	 * setLevel adds this once per level gained and subtracts it once per level lost.
	 */
	public int perLevelEnergy;
	
	/**
	 * Per-level growth rates used by setLevel, where each feeds a stat of a different name:
	 * strength to baseMinAttack, intellect to baseMaxAttack, agility to baseDefense, vitality to
	 * baseEvadeLimit, spirit to baseCritRate and luck to baseMaxHp.
	 */
	public int growthStrength;
	public int growthIntellect;
	public int growthAgility;
	public int growthVitality;
	public int growthSpirit;
	public int growthLuck;

	/**
	 * Kept within 0..maxEnergy by recalculateStats, onSkillUsed and addStats; restoreEnergy and
	 * restore fill it to maxEnergy.
	 */
	public int currentEnergy;
	/**
	 * Clamped to 0..maxMorale; onTurnEnd adds 10 per turn, and onSkillUsed adds a percent part and
	 * a flat part.
	 */
	public int currentMorale;
	/**
	 * restore resets it to baseTurnKey; Monster.counterAttack picks the living hero with the
	 * largest value.
	 */
	public int turnKey;

	/**
	 * Saved with writeByte and read back with readByte, so only values -128..127 come back
	 * unchanged.
	 */
	public int perLevelPoints;
	
	/**
	 * Derived value: baseMaxEnergy plus item and passive-skill bonuses plus bonusLuck, rebuilt by
	 * each recalculateStats call.
	 */
	public int maxEnergy;
	
	public int maxMorale;
	/**
	 * Set from baseSpeed in restoreBaseStats.
	 */
	public int baseTurnKey;
	/**
	 * Reset to 0 by both init and restore.
	 */
	public int actionCounter;

	
	/**
	 * canUse writes a reason here when it returns false and leaves it unchanged when it returns
	 * true.
	 */
	public String lastMessage;
    /**
     * Read as a UTF string at the end of the load record.
     */
    public String title;

    /**
     * Item id per equipment slot, -1 when empty; the enhance level of the item in slot 0 also
     * becomes targetSlot.
     */
    public short[] equipItemIds;
    /**
     * Parallel to equipItemIds; getEquipment and the slot getters copy each entry into the loaded
     * frame's type field.
     */
    public short[] equipEnhanceLevels;

    public short[] reservedShorts;
    /**
     * loadState forces this to true for the hero whose id is 0.
     */
    public boolean isLeader;
    public Image[] equipments;
    public int[] learnedSkillIds;
    public boolean hasPromotion;

    /**
     * Permanent bonuses from addStats, saved and loaded with the hero and added after equipment in
     * recalculateStats. Names do not match the stats they feed: strength goes to minAttack,
     * intellect to maxAttack, agility to defense, vitality to critRate, spirit to maxHp, luck to
     * maxEnergy and speed to evadeLimit. As shorts, compound additions wrap past 32767.
     */
    private short bonusStrength;
    private short bonusIntellect;
    private short bonusAgility;
    private short bonusVitality;
    private short bonusSpirit;
    private short bonusLuck;
    private short bonusSpeed;
    public static final short[][] battlePositions = {{192, 171}, {205, 203}, {218, 235}};
    /**
     * Indexed by hero id; canUse reads heroes[exclusiveHeroId - 1], so the hero ids stored in
     * frames are one-based.
     */
    public static Hero[] heroes;

    static {
        heroes = new Hero[0];
    }

    /**
     * Starts with empty arrays; load later sizes equipment to six slots and sizes resistTable from
     * the data.
     */
    public Hero() {
        baseMaxEnergy = 0;
        baseMaxMorale = 0;
        gender = 0;
        baseSpeed = 0;
        perLevelEnergy = 0;
        growthStrength = 0;
        growthIntellect = 0;
        growthAgility = 0;
        growthVitality = 0;
        growthSpirit = 0;
        growthLuck = 0;
        currentEnergy = 0;
        currentMorale = 0;
        turnKey = 0;
        maxEnergy = 0;
        maxMorale = 0;
        baseTurnKey = 0;
        actionCounter = 0;
        perLevelPoints = 0;
        equipments = new Image[0];
        learnedSkillIds = new int[0];
        title = "";
        hasPromotion = false;
        reservedShorts = new short[0];
        isLeader = false;
        equipItemIds = new short[0];
        equipEnhanceLevels = new short[0];
        bonusStrength = 0;
        bonusIntellect = 0;
        bonusAgility = 0;
        bonusVitality = 0;
        bonusSpirit = 0;
        bonusLuck = 0;
        bonusSpeed = 0;
        lastMessage = "";
    }
    
    /**
     * Adds one frame's bonuses on top of the values restoreBaseStats set; recalculateStats calls
     * it once per equipped item and once per passive skill. A kind 0 frame adds skillGridValue to
     * column 1 of row statusEffect - 1, and statusEffect 0 adds nothing to the grid. Every other
     * kind adds per-row deltas to column 0 and per-entry resistance deltas, so those frames' delta
     * arrays must be at least as long as skillGrid and resistTable.
     */
    private void applyItemBonus(final Frame item) {
        this.maxEnergy += item.maxEnergyBonus;
        this.maxHp += item.maxHpBonus;
        this.minAttack += item.minAttackBonus;
        this.maxAttack += item.maxAttackBonus;
        this.defense += item.defenseBonus;
        this.critRate += item.critRateBonus;
        this.evadeLimit += item.evadeLimitBonus;
        this.hitChanceBase += item.hitChanceBonus;
        this.resistanceBase += item.resistanceBonus;
        this.resistanceBase = this.baseResistance + this.defense / this.resistDivisorBase;
        switch (item.kind) {
            case 0: {
                if (item.statusEffect != 0) {
                    this.skillGrid[item.statusEffect - 1][1] += item.skillGridValue;
                    break;
                }
                break;
            }
            default: {
                for (int j = 0; j < this.skillGrid.length; ++j) {
                    this.skillGrid[j][0] += item.skillGridDeltas[j];
                }
                for (int k = 0; k < this.resistTable.length; ++k) {
                    this.resistTable[k] += item.resistDeltas[k];
                }
                break;
            }
        }
    }
    
    /**
     * Asks the team stock for tools of one kind and keeps the ones canUse accepts, in stock order.
     * Each rejected item overwrites lastMessage, so after the call it holds the reason for the
     * last item rejected.
     */
    public Frame[] getUsableItems(final int kind) {
        final Frame[] items = GameMain.ownTeam.findTools(new int[] { kind }, -1);
        final Vector<Frame> usable = new Vector<Frame>();
        for (int i = 0; i < items.length; ++i) {
            if (this.canUse(items[i])) {
                usable.addElement(items[i]);
            }
        }
        // Copies the Vector into an array of exactly the accepted count; the array is empty when
        // nothing passes.
        final Frame[] usableItems = new Frame[usable.size()];
        for (int j = 0; j < usableItems.length; ++j) {
            usableItems[j] = usable.elementAt(j);
        }
        return usableItems;
    }
    
    /**
     * -1 is the empty-slot marker used throughout equipItemIds.
     */
    private short itemIdOf(final Frame item) {
        if (item == null) {
            return -1;
        }
        return item.id;
    }
    
    /**
     * The frame's type field carries the enhance level, in the same way getEquipment sets it.
     */
    private short enhanceOf(final Frame item) {
        if (item == null) {
            return 0;
        }
        return (short)item.type;
    }
    
    /**
     * Overwrites an existing entry without growing the array, so index must already lie inside
     * skillIds; the id is narrowed to short.
     */
    public void setSkillAt(final int index, final int skillId) {
        this.skillIds[index] = (short)skillId;
    }
    
    public void checkPrerequisite(final int n, final int n2, final short[] array) {
        if (n2 == 0) {
            return;
        }
        final short n3 = array[n2 - 1];
    }
    
    /**
     * Puts newItem into slot and hands the previous item oldItem back to the team stock, then
     * rebuilds stats without changing level. A null oldItem or newItem is stored as id -1 and
     * enhance 0.
     */
    public void setEquipment(final int slot, final Frame oldItem, final Frame newItem) {
        this.equipItemIds[slot] = this.itemIdOf(newItem);
        this.equipEnhanceLevels[slot] = this.enhanceOf(newItem);
        // swapTool receives the new item's id and level, read back from the slot just written,
        // then the old item's id and level.
        GameMain.ownTeam.swapTool(this.equipItemIds[slot], this.equipEnhanceLevels[slot], this.itemIdOf(oldItem), this.enhanceOf(oldItem));
        this.recalculateStats(0);
    }
    
    @Override
    public void load(final DataInputStream dataInputStream) {
        // Combatant's part of the record is read first; the reads below follow the file layout
        // field by field, and their order must match the data exactly.
        super.load(dataInputStream);
        // Any read failure is swallowed, so fields read before the failure keep their new values
        // and the rest keep their previous ones.
        try {
            this.baseMaxEnergy = dataInputStream.readShort();
            this.baseMaxMorale = dataInputStream.readShort();
            this.gender = dataInputStream.readShort() + 1;
            this.baseSpeed = dataInputStream.readShort();
            this.perLevelEnergy = dataInputStream.readShort();
            // A single short in the record is read and discarded.
            dataInputStream.readShort();
            this.growthStrength = dataInputStream.readShort();
            this.growthIntellect = dataInputStream.readShort();
            this.growthAgility = dataInputStream.readShort();
            this.growthVitality = dataInputStream.readShort();
            this.growthSpirit = dataInputStream.readShort();
            this.growthLuck = dataInputStream.readShort();
            // A counted list of shorts follows, and each entry is read and dropped.
            for (short count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                dataInputStream.readShort();
            }
            // After load, equipment always has six empty slots; save and loadState carry the real
            // contents.
            this.equipItemIds = new short[6];
            for (int i = 0; i < this.equipItemIds.length; ++i) {
                this.equipItemIds[i] = -1;
            }
            this.equipEnhanceLevels = new short[this.equipItemIds.length];
            for (int j = 0; j < this.equipEnhanceLevels.length; ++j) {
                this.equipEnhanceLevels[j] = 0;
            }
            // The table gets one more entry than the stored count: index 0 is fixed at 0 and
            // entries 1..count come from the file. A stored count of 0 gives a one-entry table.
            this.resistTable = new int[dataInputStream.readShort() + 1];
            this.resistTable[0] = 0;
            for (int k = 1; k < this.resistTable.length; ++k) {
                this.resistTable[k] = dataInputStream.readShort();
            }
            this.title = dataInputStream.readUTF();
        }
        catch (IOException ex) {}
    }
    
    /**
     * The checks run in a fixed order and only the first failure is reported: a dead hero with a
     * non-reviving item, an item exclusive to another hero, an item belonging to another hero, too
     * low a level, then the wrong gender. Hero ids are zero-based, while the hero ids in a frame
     * are one-based with 0 meaning no restriction, hence id + 1.
     */
    public boolean canUse(final Frame frame) {
        // statusAffected false marks a dead hero (loadState clears it when hp is 0 or less), and
        // only an item with revives set passes in that state.
        if (!this.statusAffected && !frame.revives) {
            this.lastMessage = "角色已经死亡";
        }
        else if (frame.exclusiveHeroId != 0 && this.id + 1 != frame.exclusiveHeroId) {
            this.lastMessage = heroes[frame.exclusiveHeroId - 1].name + "专用";
        }
        else if (frame.belongsToHeroId != 0 && this.id + 1 != frame.belongsToHeroId) {
            this.lastMessage = heroes[frame.belongsToHeroId - 1].name + "专属";
        }
        else if (this.level < frame.requiredLevel) {
            this.lastMessage = "使用级别不够";
        }
        else {
            if (frame.requiredGender == 0 || this.gender == frame.requiredGender) {
                return true;
            }
            this.lastMessage = "性别不对";
        }
        return false;
    }
    
    /**
     * A frozen hero gets attackerId 0 and phase 0, a confused one gets attackerId -1 and phase -1,
     * and both return true without a menu. Otherwise the result comes from the player's battle
     * menu.
     */
    @Override
    public boolean isValidTarget(final BattleScene battleScene) {
        boolean result = true;
        if (this.frozen) {
            this.attackerId = 0;
            battleScene.phase = 0;
        }
        else if (this.confused) {
            this.attackerId = -1;
            battleScene.phase = -1;
        }
        else {
            result = Ui.runBattleMenu(this, battleScene);
        }
        return result;
    }
    
    @Override
    public Vector collectTargets(final BattleScene battleScene) {
        final Frame[] items = this.getSkillItems();
        final Vector<Frame> choices = new Vector<Frame>();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].kind != 2) {
                choices.addElement(items[i]);
            }
        }
        return choices;
    }
    
    @Override
    public void resetTurnState() {
        // targetSlot follows the enhance level of the item in slot 0, as recalculateStats does;
        // with slot 0 empty it stays 0.
        super.resetTurnState();
        this.targetSlot = 0;
        if (this.equipItemIds[0] != -1) {
            this.targetSlot = this.equipEnhanceLevels[0];
        }
    }
    
    @Override
    public void renderOverlay(final Graphics graphics, final int tick) {
        Ui.drawPortrait(graphics, this);
    }
    
    /**
     * Returns a message for the caller to show, or null when nothing changed. A skill with
     * upgradeOfId >= 0 replaces the first known skill whose id equals upgradeOfId and keeps the
     * array length; otherwise the new id is appended at the end, and an id that is already known
     * returns null. For example, skillIds {4, 9} learning 12 with upgradeOfId 9 becomes {4, 12}.
     */
    public String learnSkill(final short skillId) {
        boolean upgraded = false;
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        final Frame skill = FrameDataLoader.loadFrame(2, skillId);
        if (skill.upgradeOfId >= 0) {
            while (i < this.skillIds.length) {
                if (skill.upgradeOfId == this.skillIds[i]) {
                    this.skillIds[i] = skillId;
                    upgraded = true;
                    break;
                }
                ++i;
            }
            if (!upgraded) {
                return null;
            }
            sb.append(skill.name);
            sb.append("提升");
        }
        else {
            int knownIndex = -1;
            for (int j = 0; j < this.skillIds.length; ++j) {
                if (skillId == this.skillIds[j]) {
                    knownIndex = j;
                    break;
                }
            }
            if (knownIndex != -1) {
                return null;
            }
            // skillIds has no fixed capacity; each new skill reallocates it one entry longer and
            // keeps the order of existing entries.
            final short[] newSkills = new short[this.skillIds.length + 1];
            MathUtil.copy(this.skillIds, 0, newSkills, 0, this.skillIds.length);
            newSkills[this.skillIds.length] = skillId;
            this.skillIds = newSkills;
            sb.append("学会");
            sb.append(skill.name);
        }
        return sb.toString();
    }
    
    @Override
    public void performAction(final Inventory inventory, final EnemyTeam enemyTeam) {
    }
    
    @Override
    public void counterAttack(final Inventory inventory, final EnemyTeam enemyTeam) {
    }
    
    /**
     * Writes only per-save progress, in the order loadState reads it back; fixed values come from
     * load. Slot count, skill count and level go out as single bytes, so values above 127 read
     * back negative.
     */
    public void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.equipItemIds.length);
        for (int i = 0; i < this.equipItemIds.length; ++i) {
            dataOutputStream.writeShort(this.equipItemIds[i]);
            dataOutputStream.writeShort(this.equipEnhanceLevels[i]);
        }
        dataOutputStream.writeByte(this.skillIds.length);
        for (int j = 0; j < this.skillIds.length; ++j) {
            dataOutputStream.writeShort(this.skillIds[j]);
        }
        dataOutputStream.writeByte(this.level);
        dataOutputStream.writeShort(this.currentMorale);
        dataOutputStream.writeInt(this.expReward);
        dataOutputStream.writeShort(this.bonusStrength);
        dataOutputStream.writeShort(this.bonusIntellect);
        dataOutputStream.writeShort(this.bonusAgility);
        dataOutputStream.writeShort(this.bonusVitality);
        dataOutputStream.writeShort(this.bonusSpirit);
        dataOutputStream.writeShort(this.bonusLuck);
        dataOutputStream.writeShort(this.bonusSpeed);
        dataOutputStream.writeShort(this.curHp);
        dataOutputStream.writeShort(this.currentEnergy);
        dataOutputStream.writeByte(this.perLevelPoints);
        dataOutputStream.writeBoolean(this.isLeader);
    }
    
    /**
     * Ids of 0 or less are ignored. Only the first match is removed: later entries shift one place
     * left and the array is reallocated one shorter, keeping the order.
     */
    public void forgetSkill(final short skillId) {
        if (skillId > 0) {
            for (int i = 0; i < this.skillIds.length; ++i) {
                if (skillId == this.skillIds[i]) {
                    while (i < this.skillIds.length - 1) {
                        this.skillIds[i] = this.skillIds[i + 1];
                        ++i;
                    }
                    final short[] skillIds = new short[this.skillIds.length - 1];
                    System.arraycopy(this.skillIds, 0, skillIds, 0, skillIds.length);
                    this.skillIds = null;
                    this.skillIds = skillIds;
                    break;
                }
            }
        }
    }
    
    @Override
    public void setAnimation(final int animation) {
        // Case 0 places a living hero at posX/posY and a dead one in pose 7. All other poses play
        // at the sprite's current position.
        switch (animation) {
            case 0: {
                if (this.statusAffected) {
                    this.bodySprite.placeAt(animation, false, false, true, false, this.posX, this.posY);
                    // With maxHp 100, maxHp / 3 is 33, so curHp of 32 or less also places pose 6.
                    if (this.curHp < this.maxHp / 3) {
                        this.bodySprite.placeAt(6, false, false, true, false, this.posX, this.posY);
                        break;
                    }
                    break;
                }
                else {
                    this.bodySprite.placeAt(7, false, false, true, false, this.posX, this.posY);
                    break;
                }
            }
            case 3:
            case 10: {
                this.bodySprite.placeAt(animation, false, false, false, false, this.bodySprite.posX, this.bodySprite.posY);
                break;
            }
            default: {
                this.bodySprite.placeAt(animation, false, false, false, false, this.bodySprite.posX, this.bodySprite.posY);
                break;
            }
        }
    }
    
    /**
     * Does nothing once level reaches the end of levelExpTable. Each loop pays the current level's
     * price from expReward and levels up once, so a large gain can raise several levels; at
     * weaponLevel it switches UI state and stops.
     */
    public void gainExperience(final int amount) {
        if (this.level < GameMain.levelExpTable.length) {
            this.expReward += amount;
            final StringBuffer sb = new StringBuffer();
            sb.append(this.name);
            sb.append("经验 +");
            sb.append(amount);
            Ui.showScrollText(sb.toString(), 3, 30, true);
            do {
                // expReward holds the experience not yet spent; each level's price is taken from
                // it. With levelExpTable[1] = 200 and [2] = 300, a level-1 hero holding 50 who
                // gains 400 pays 200, reaches level 2 with 250 left, and stops because 250 < 300.
                if (this.expReward < GameMain.levelExpTable[this.level]) {
                    return;
                }
                if (this.level < GameMain.weaponLevel) {
                    this.expReward -= GameMain.levelExpTable[this.level];
                    // recalculateStats(1) raises the level through setLevel before it rebuilds
                    // stats, and restoreEnergy then refills energy to the new maximum.
                    this.recalculateStats(1);
                    this.restoreEnergy();
                    sb.delete(0, sb.length());
                    sb.append("升到");
                    sb.append(this.level);
                    sb.append("级");
                    Ui.showScrollText(sb.toString(), 3, 30, true);
                    // a hero may learn one skill per level from its level table
                    for (int i = 0; i < GameMain.levelSkillTable[this.id].length; ++i) {
                        if (GameMain.levelSkillTable[this.id][i][0] == this.level) {
                            final short skillId = GameMain.levelSkillTable[this.id][i][1];
                            // A skill that is already known is skipped without a message;
                            // learnSkill can still return null for an upgrade whose base skill is
                            // not known.
                            if (!MathUtil.contains(skillId, this.skillIds)) {
                                final String message = this.learnSkill(skillId);
                                if (message != null) {
                                    Ui.showScrollText(message, 3, 30, true);
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
                else {
                    // At or above weaponLevel the purchase UI opens, and the loop ends unless the
                    // level has dropped below weaponLevel afterwards.
                    Ui.purchaseItem(5);
                    if (this.level >= GameMain.weaponLevel) {
                        return;
                    }
                }
            } while (this.level < GameMain.levelExpTable.length);
        }
    }
    
    @Override
    public Object clone() {
        final Hero hero = new Hero();
        hero.copyFrom(this);
        return hero;
    }
    
    /**
     * Applies growth rates for the level difference, so lowering the level subtracts them again;
     * from 3 to 5 with growthStrength 4 adds 8 to baseMinAttack.
     */
    public void setLevel(final int newLevel) {
        this.baseMinAttack += this.growthStrength * (newLevel - this.level);
        this.baseMaxAttack += this.growthIntellect * (newLevel - this.level);
        this.baseDefense += this.growthAgility * (newLevel - this.level);
        this.baseEvadeLimit += this.growthVitality * (newLevel - this.level);
        this.baseCritRate += this.growthSpirit * (newLevel - this.level);
        this.baseMaxHp += this.growthLuck * (newLevel - this.level);
        this.baseMaxEnergy += (newLevel - this.level) * this.perLevelEnergy;
        this.level = newLevel;
    }
    
    /**
     * Returns null for an empty slot; otherwise it returns the frame from
     * FrameDataLoader.loadFrame(0, id) with type set to the slot's enhance level, narrowed to
     * byte.
     */
    public Frame getEquipment(final int slot) {
        if (this.equipItemIds[slot] == -1) {
            return null;
        }
        final Frame frame = FrameDataLoader.loadFrame(0, this.equipItemIds[slot]);
        frame.type = (byte)this.equipEnhanceLevels[slot];
        return frame;
    }
    
    /**
     * Each resource changes by a percent of its maximum plus a flat amount and is then clamped. hp
     * is kept at least 1, so this path never leaves the hero at 0. For example, hpPercent 10,
     * maxHp 250 and hpFlat 5 add 25 + 5 = 30.
     */
    @Override
    public void onSkillUsed(final Frame frame) {
        this.currentEnergy += frame.energyPercent * this.maxEnergy / 100 + frame.energyFlat;
        this.currentMorale += frame.moralePercent * this.maxMorale / 100 + frame.moraleFlat;
        this.curHp += frame.hpPercent * this.maxHp / 100 + frame.hpFlat;
        this.curHp = MathUtil.clamp(this.curHp, 1, this.maxHp);
        this.currentEnergy = MathUtil.clamp(this.currentEnergy, 0, this.maxEnergy);
        this.currentMorale = MathUtil.clamp(this.currentMorale, 0, this.maxMorale);
    }
    
    /**
     * The order of rebuilding matters: level change, base stats, resistance from defense,
     * equipment, passive skills, then saved bonuses, and only after that are the cur* battle
     * values copied and the pools clamped. Bonuses added last mean equipment cannot undo them.
     */
    public void recalculateStats(final int levelGain) {
        if (levelGain != 0) {
            this.setLevel(this.level + levelGain);
        }
        this.restoreBaseStats();
        this.resistanceBase += this.defense / this.resistDivisorBase;
        // targetSlot resets to 0 and then takes slot 0's enhance level if slot 0 holds an item.
        this.targetSlot = 0;
        // resistTable is zeroed so only equipment and passive skills set its entries.
        for (int i = 0; i < this.resistTable.length; ++i) {
            this.resistTable[i] = 0;
        }
        for (int j = 0; j < this.equipItemIds.length; ++j) {
            if (this.equipItemIds[j] != -1) {
                final Frame item = FrameDataLoader.loadFrame(0, this.equipItemIds[j]);
                this.applyItemBonus(item);
                if (j == 0) {
                    this.targetSlot = this.equipEnhanceLevels[j];
                }
            }
        }
        for (int k = 0; k < this.skillIds.length; ++k) {
            final Frame skill = FrameDataLoader.loadFrame(2, this.skillIds[k]);
            if (skill.kind == 2) {
                this.applyItemBonus(skill);
            }
        }
        this.minAttack += this.bonusStrength;
        this.maxAttack += this.bonusIntellect;
        this.defense += this.bonusAgility;
        this.critRate += this.bonusVitality;
        this.evadeLimit += this.bonusSpeed;
        this.maxHp += this.bonusSpirit;
        this.maxEnergy += this.bonusLuck;
        this.curMinAttack = this.minAttack;
        this.curMaxAttack = this.maxAttack;
        this.curCritRate = this.critRate;
        this.curDefense = this.defense;
        this.curEvadeLimit = this.evadeLimit;
        // curHp is clamped with a floor of 0 here, unlike the floor of 1 in onSkillUsed, so a hero
        // at 0 hp stays there.
        this.curHp = MathUtil.clamp(this.curHp, 0, this.maxHp);
        this.currentEnergy = MathUtil.clamp(this.currentEnergy, 0, this.maxEnergy);
        this.currentMorale = MathUtil.clamp(this.currentMorale, 0, this.maxMorale);
        this.hitChance = this.hitChanceBase;
        this.resistance = this.resistanceBase;
        this.resistDivisor = this.resistDivisorBase;
        for (int row = 0; row < this.curSkillGrid.length; ++row) {
            for (int col = 0; col < this.curSkillGrid[row].length; ++col) {
                this.curSkillGrid[row] = this.skillGrid[row];
            }
        }
    }
    
    @Override
    public void copyFrom(final Combatant combatant) {
    }
    
    @Override
    public int rollCapture(final Combatant combatant) {
        return 2;
    }
    
    /**
     * A percent of maxEnergy plus a flat bonus; maxEnergy 200, energyRate 15 and energyBonus 4
     * give 30 + 4 = 34.
     */
    @Override
    public int calcSkillDamage(final Frame frame) {
        return this.maxEnergy * frame.energyRate / 100 + frame.energyBonus;
    }
    
    /**
     * pendingDamage holds the energy actually restored: the percent part is clamped to maxEnergy,
     * the flat part is added and clamped again, and the old value is subtracted. With current 80,
     * max 100, 10 percent and flat 25, 90 becomes 115, is clamped to 100, and 20 is restored. The
     * hint shows the accumulated BattleScene.effectStep, not only this amount.
     */
    @Override
    public void onBuffApplied(final Frame frame) {
        this.pendingDamage = MathUtil.clamp(MathUtil.clamp(this.currentEnergy + this.maxEnergy * frame.energyRestorePercent / 100, 0, this.maxEnergy) + frame.energyRestore, 0, this.maxEnergy) - this.currentEnergy;
        BattleScene.effectStep += this.pendingDamage;
        Ui.showHints("使用" + frame.name + "回复" + BattleScene.effectStep + "点精气");
    }
    
    @Override
    public void onItemEquipped(final Frame frame) {
        super.onItemEquipped(frame);
        // A kind 0 frame's type is its enhance level, and that level becomes targetSlot in the
        // same way as for slot 0 in recalculateStats.
        if (frame.kind == 0) {
            this.targetSlot = frame.type;
        }
    }
    
    /**
     * Reads what save wrote, in the same order. Level is first set back to initialLevel by
     * setLevel, then raised by recalculateStats by the saved level minus initialLevel, with the
     * bonuses already read so they are included. Saved hp, energy and morale are written after the
     * rebuild, replacing the refill from restoreEnergy, and are not clamped again.
     */
    public void loadState(final DataInputStream dataInputStream) throws IOException {
        final byte equipCount = dataInputStream.readByte();
        this.equipItemIds = new short[equipCount];
        for (int i = 0; i < equipCount; ++i) {
            this.equipItemIds[i] = dataInputStream.readShort();
            this.equipEnhanceLevels[i] = dataInputStream.readShort();
        }
        final byte skillCount = dataInputStream.readByte();
        this.skillIds = new short[skillCount];
        for (int j = 0; j < skillCount; ++j) {
            this.skillIds[j] = dataInputStream.readShort();
        }
        this.setLevel(this.initialLevel);
        final byte savedLevel = dataInputStream.readByte();
        final short savedMorale = dataInputStream.readShort();
        this.expReward = dataInputStream.readInt();
        // The hero counts as alive while stats are rebuilt; the flag is cleared at the end if the
        // saved hp is 0 or less.
        this.statusAffected = true;
        this.bonusStrength = dataInputStream.readShort();
        this.bonusIntellect = dataInputStream.readShort();
        this.bonusAgility = dataInputStream.readShort();
        this.bonusVitality = dataInputStream.readShort();
        this.bonusSpirit = dataInputStream.readShort();
        this.bonusLuck = dataInputStream.readShort();
        this.bonusSpeed = dataInputStream.readShort();
        this.recalculateStats(savedLevel - this.initialLevel);
        this.restoreEnergy();
        this.curHp = dataInputStream.readShort();
        this.currentEnergy = dataInputStream.readShort();
        // Morale was read earlier but is assigned only now, after recalculateStats and
        // restoreEnergy have run.
        this.currentMorale = savedMorale;
        this.perLevelPoints = dataInputStream.readByte();
        this.isLeader = dataInputStream.readBoolean();
        if (this.id == 0) {
            this.isLeader = true;
        }
        if (this.curHp <= 0) {
            this.statusAffected = false;
        }
    }
    
    @Override
    public void init() {
        // Resets only actionCounter; unlike restore and restoreEnergy it does not call
        // Combatant.init.
        this.actionCounter = 0;
    }
    
    /**
     * Full refill: Combatant.init, energy to maxEnergy, turnKey back to baseTurnKey and
     * actionCounter to 0.
     */
    public void restore() {
        super.init();
        this.currentEnergy = this.maxEnergy;
        this.turnKey = this.baseTurnKey;
        this.actionCounter = 0;
    }
    
    @Override
    public void restoreBaseStats() {
        // Combatant resets the shared stats first, then the hero-only maxima and baseTurnKey are
        // reset from their base values.
        super.restoreBaseStats();
        this.maxEnergy = this.baseMaxEnergy;
        this.maxMorale = this.baseMaxMorale;
        this.baseTurnKey = this.baseSpeed;
    }
    
    /**
     * Like restore, but it leaves turnKey and actionCounter untouched.
     */
    public void restoreEnergy() {
        super.init();
        this.currentEnergy = this.maxEnergy;
    }
    
    /**
     * Reads slots 0-4 into a five-entry array; equipItemIds must have at least five entries.
     */
    public Frame[] getWeaponsSlots() {
        final Frame[] slots = new Frame[5];
        for (int i = 0; i < 5; ++i) {
            if (this.equipItemIds[i] == -1) {
                slots[i] = null;
            }
            else {
                slots[i] = FrameDataLoader.loadFrame(0, this.equipItemIds[i]);
                slots[i].type = (byte)this.equipEnhanceLevels[i];
            }
        }
        return slots;
    }
    
    /**
     * Maps slots 2-4 to result indices 0-2, so equipItemIds[3] lands in slots[1].
     */
    public Frame[] getAccessorySlots() {
        final Frame[] slots = new Frame[3];
        for (int i = 2; i < 5; ++i) {
            if (this.equipItemIds[i] == -1) {
                slots[i - 2] = null;
            }
            else {
                slots[i - 2] = FrameDataLoader.loadFrame(0, this.equipItemIds[i]);
                slots[i - 2].type = (byte)this.equipEnhanceLevels[i];
            }
        }
        return slots;
    }
    
    /**
     * One frame per skillIds entry, at the same index.
     */
    public Frame[] getSkillItems() {
        final Frame[] skills = new Frame[this.skillIds.length];
        for (int i = 0; i < skills.length; ++i) {
            skills[i] = FrameDataLoader.loadFrame(2, this.skillIds[i]);
        }
        return skills;
    }
    
    @Override
    public void clearStatus() {
        // After Combatant.clearStatus, a hero whose statusAffected is false gets a death hint,
        // pose 7 and a two-frame wait; a living hero goes back to pose 0.
        super.clearStatus();
        if (!this.statusAffected) {
            Ui.showHints(this.name + "死亡");
            this.setAnimation(7);
            BattleScene.instance.waitFrames(2);
        }
        else {
            this.setAnimation(0);
        }
    }
    
    @Override
    public void onTurnEnd() {
        // Morale rises by 10 per turn up to maxMorale; 95 with maxMorale 100 becomes 100.
        this.currentMorale += 10;
        this.currentMorale = MathUtil.clamp(this.currentMorale, 0, this.maxMorale);
    }
    
    /**
     * Parameter order differs from the stat order: defenseDelta comes last, critRateDelta and
     * evadeDelta are scaled by 100. Each delta is applied both to the saved bonus and to the live
     * stat, so it survives a later recalculateStats.
     */
    @Override
    public void addStats(final int minAttackDelta, final int maxAttackDelta, final int maxHpDelta, final int maxEnergyDelta, final int critRateDelta, final int evadeDelta, final int defenseDelta) {
        this.bonusStrength += minAttackDelta;
        this.bonusIntellect += maxAttackDelta;
        this.bonusAgility += defenseDelta;
        // critRateDelta 3 adds 300 to both bonusVitality and critRate.
        this.bonusVitality += critRateDelta * 100;
        this.bonusSpirit += maxHpDelta;
        this.bonusLuck += maxEnergyDelta;
        this.bonusSpeed += evadeDelta * 100;
        this.minAttack += minAttackDelta;
        this.maxAttack += maxAttackDelta;
        this.defense += defenseDelta;
        this.critRate += critRateDelta * 100;
        this.maxHp += maxHpDelta;
        this.maxEnergy += maxEnergyDelta;
        this.evadeLimit += evadeDelta * 100;
        this.curMinAttack = this.minAttack;
        this.curMaxAttack = this.maxAttack;
        this.curCritRate = this.critRate;
        this.curDefense = this.defense;
        this.curEvadeLimit = this.evadeLimit;
        // The pools are clamped because a negative delta can lower maxHp or maxEnergy below the
        // current value.
        this.curHp = MathUtil.clamp(this.curHp, 0, this.maxHp);
        this.currentEnergy = MathUtil.clamp(this.currentEnergy, 0, this.maxEnergy);
    }
}
