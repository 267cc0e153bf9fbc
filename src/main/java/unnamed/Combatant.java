/*
 * Models one battle participant, hero or monster. load fills the base tier from a binary record
 * and restoreBaseStats copies it down. init then seeds the fight-time cur tier, which
 * decrementTimers restores as buffs lapse. An action runs in two halves that share fields. The
 * acting unit's prepareSkill, rollAttack or setEffectFromSkill fills rolledDamage, effectType,
 * critRolled and statusIndex. Each target's attackOther, applyDamage or applySkill reads those to
 * set its own pendingEffect and pendingDamage, and onHit or applyCapture later applies them and
 * plays the feedback.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.app.display.Graphics;
import com.app.display.Image;

/**
 * Base for heroes and monsters in battle. Stats exist in three tiers: base* as loaded, the
 * unprefixed stats copied from them by restoreBaseStats, and cur* copied from those by init and
 * changed by buffs during a fight.
 */
public abstract class Combatant {
	public static final int INDEX_FIVE = 5;
	public static final int INDEX_SIX = 6;
	public static final int INDEX_SEVEN = 7;
	public static final int INDEX_EIGHT = 8;
	public static final int INDEX_NINE = 9;
	public static final int INDEX_TEN = 10;
	public static final int INDEX_ELEVEN = 11;
	public static final int INDEX_TWELVE = 12;
	public static final int ANIM_FRAME_D = 4;
	public static final int ANIM_FRAME_E = 5;
	public static final int ANIM_NONE = 0;
	public static final int ANIM_FRAME_A = 1;
	public static final int ANIM_FRAME_B = 2;
	public static final int ANIM_FRAME_C = 3;
	public static final int ANIM_START = 0;
	public static final int EFFECT_FLEE = 256;
	public static final int EFFECT_START = 0;
	public static final int EFFECT_BUFF = 16;
	public static final int EFFECT_ATTACK_BOOST = EFFECT_BUFF << 1;
	public static final int ELEMENT_COUNT = 12;
	public static final int ELEMENT_NONE = 0;
	public static final int ELEMENT_FIRE = 1;
	public static final int ELEMENT_ICE = 2;
	public static final int ELEMENT_THUNDER = 3;
	public static final int TARGET_SELF = 0;
	public static final int TARGET_ENEMY = 1;
	public static final int TARGET_ALLY = 2;
	public static final int TARGET_ALL = 3;
	public static final int MAX_SKILL_LEVEL = 10;
	public static final int STATUS_FROZEN = 0;
	public static final int STATUS_BURN = 1;
	public static final int STATUS_CONFUSE = 2;
	public static final int STATUS_NONE = 3;
	public static final int SPRITE_ONE = 1;
	public static final int MAX_HIT_CHANCE = 50;
	public static final int DIR_DOWN = 0;
	public static final int DIR_LEFT = 1;
	public static final int DIR_RIGHT = 2;
	public static final int DIR_UP = 3;
	public static final int DIR_EXTRA_A = 4;
	public static final int DIR_EXTRA_B = 5;
	public static final int LAYER_BACK = 0;
	public static final int LAYER_FRONT = 1;
	public static final int LAYER_NONE = 0;
	public static final int FLAG_HEAL_MASK = 128;
	private static final int FLAG_PRIVATE_A = 256;
	private static final int FLAG_PRIVATE_B = 512;
	public static final int MOVE_NONE = 0;
	public static final int MOVE_WALK = 1;
	public static final int MOVE_RUN = 2;
	public static final int MENU_ZERO = 0;
	public static final int MENU_ONE = 1;
	public static final int MENU_TWO = 2;
	public static final int MENU_THREE = 3;
	public static final int MENU_FOUR = 4;
	public static final int MENU_FIVE = 5;
	public static final int MENU_SIX = 6;
	public static final int BIT_TWO = 2;
	public static final int BIT_FOUR = 4;
	public static final int BIT_EIGHT = 8;
	public static final int BIT_SIXTEEN = 16;
	public static final int BIT_THIRTYTWO = 32;
	public static final int BIT_SIXTYFOUR = 64;
	public static final int BIT_ONEEIGHTYTWO = 128;
	public static final int MASK_FOURTEEN = 14;
	public static final int MASK_FIFTYFOUR = 54;
	public static final int SEX_NONE = 0;
	public static final int SEX_ONE = 1;
	public static final int RANK_ZERO = 0;
	public static final int RANK_ONE = 1;
	public static final int RANK_TWO = 2;
	public static final int RANK_THREE = 3;
	public static final int RANK_FOUR = 4;
	public static final int RANK_FIVE = 5;
	private static final int PRIVATE_STATE_ZERO = 0;
	private static final int PRIVATE_STATE_ONE = 1;
	private static final int PRIVATE_STATE_TWO = 2;
	private static final int PRIVATE_STATE_FOUR = 4;
	private static final int PRIVATE_STATE_EIGHT = 8;
	private static final int PRIVATE_STATE_SIXTEEN = 16;
	private static final int PRIVATE_STATE_THIRTYTWO = 32;
	private static final int PRIVATE_STATE_SIXTYFOUR = 64;
	private static final int PRIVATE_MODE_ZERO = 0;
	private static final int PRIVATE_MODE_ONE = 1;
	private static final int PRIVATE_MODE_TEN = 10;
	public static final int TIER_ZERO = 0;
	public static final int TIER_ONE = 1;
	public static final int TIER_TWO = 2;
	public static final int TIER_THREE = 3;
	public static final int TIER_FOUR = 4;

	public static int captureLevelGapMax = 15;
	public static int captureLevelGapFull = 5;
	public static int captureHpPercentMax = 50;
	public static int captureHpPercentFull = 20;

	// 动画Y偏移表
	public static final int[] animYOffsets = { 0, -10, -15, -10, -8, -10, -11, -10 };

	// 未命中动画帧
	private static final short[] missAnimFrames = { 13, 14, 15, 16 };

	public Image image;
	public boolean selected = false;

	// 基础信息
	public String name = "";
	public String description = "";
	public int id = -1;

	// 基础属性值
	public int baseMinAttack = 0;
	public int baseMaxAttack = 0;
	public int baseDefense = 0;
	public int baseEvadeLimit = 0;
	public int baseCritRate = 0;
	public int baseMaxHp = 0;
	public int baseHitChance = 0;
	public int baseResistance = 0;
	public int baseResistDivisor = 0;

	/**
	 * Loaded from the stream and copied cell by cell into skillGrid by restoreBaseStats.
	 */
	public short[][] growthGrid = new short[3][3];
	public short[] skillIds = new short[0];

	// 状态字段
	public int level = 0;
	public int actionPoints = 15;
	public int expReward = 0;
	public int goldReward = 0;
	public boolean acted = false;
	public boolean ready = true;
	/**
	 * Cleared by clearStatus when HP reaches zero, and set again by any skill whose revives flag
	 * is on.
	 */
	public boolean statusAffected = true;
	public int poisonTurns = 0;
	public int stunTurns = 0;
	public int silenceTurns = 0;
	/**
	 * Rows follow the STATUS_* order (frozen, burn, confuse). Column 0 is this unit's resistance
	 * to that status, column 1 its chance to inflict it, and column 2 the turns it lasts, as read
	 * by attackOther and rollAttack.
	 */
	public int[][] curSkillGrid = new int[3][3];

	// 当前属性值
	public int curMinAttack = 0;
	public int curMaxAttack = 0;
	public int curDefense = 0;
	public int curEvadeLimit = 0;
	public int curCritRate = 0;
	public int curHp = 0;
	/**
	 * Recomputed per target by attackOther from hitChanceBase and the level gap; applyDamage sets
	 * the source's value to 100.
	 */
	public int hitChance = 0;
	public int resistance = 0;
	public int resistDivisor = 0;

	public int minAttack = 0;
	public int maxAttack = 0;
	public int defense = 0;
	public int evadeLimit = 0;
	public int critRate = 0;
	public int maxHp = 0;
	public int hitChanceBase = 0;
	public int resistanceBase = 0;
	public int resistDivisorBase = 0;

	public int[][] skillGrid = new int[3][3];
	public int initialLevel = 0;

	// 强制状态
	public int forcedStatus = -1;
	public int forcedStatusTurns = 0;

	public String path = "";
	public short posX = 20;
	public short posY = 20;
	public boolean summoning = false;
	public String tooltip = "";
	public int mapX = 0;
	public int mapY = 0;

	// buff计时
	public int defenseBuffTurns = 0;
	public int attackBuffTurns = 0;
	public boolean shieldOn = false;
	public boolean counterReady = false;
	public int targetIndex = -1;

	// 运行时状态
	public Sprite bodySprite = null;
	public int width = 20;
	public int height = 40;

	// 战斗时字段
	public int facing = 0;
	public boolean frozen = false;
	public boolean burning = false;
	public boolean confused = false;
	public int attackerId = -1;
	public Frame currentSkill = null;
	public Frame lastSkill = null;
	public Sprite effectSprite = null;
	public Sprite weaponSprite = null;
	public boolean counterPending = false;
	/**
	 * Effect code awaiting onHit: 1 missed, 2 evaded, 8 HP change, 16 energy, 32 defense buff, 64
	 * attack buff, 128 capture, 256 flee, 512 status cure.
	 */
	public int pendingEffect = 0;
	/**
	 * Signed: negative for damage, positive for healing or a buff gain; for a capture it holds the
	 * result code read by applyCapture.
	 */
	public int pendingDamage = 0;

	// 暂存效果反馈
	public boolean lastWasCrit = false;
	/**
	 * On the acting unit this is the raw roll. applyDamage overwrites the target's own copy with a
	 * value still scaled by 100, so it is not a final damage figure.
	 */
	public int rolledDamage = 0;
	/**
	 * Written on the acting unit, then copied by each target into its pendingEffect.
	 */
	public int effectType = 0;
	public int statusIndex = -1;
	public boolean critRolled = false;
	/**
	 * Index into the target's resistTable used by attackOther, so it must stay within 0..5.
	 */
	public int targetSlot = 0;
	public int animFrame = 0;
	/**
	 * Percent reduction per damage type or slot, indexed by skill.type and targetSlot; 25 removes
	 * a quarter of the damage.
	 */
	public int[] resistTable = new int[6];
	public boolean playingAnim = false;
	public short[] animFrames = { 13, 14, 15, 16 };
	public int animDelay = 0;
	public int animStep = 0;

	// 构造函数
	public Combatant() {
	}

	// 切换状态标志方法
	private void applyStatusFlag(int typeIndex) {
		// Clearing first keeps at most one flag set; any index outside 0..2, including -1, leaves
		// all three false.
		this.frozen = false;
		this.burning = false;
		this.confused = false;
		switch (typeIndex) {
		case STATUS_FROZEN:
			this.frozen = true;
			break;
		case STATUS_BURN:
			this.burning = true;
			break;
		case STATUS_CONFUSE:
			this.confused = true;
		case STATUS_NONE:
			break;
		}
	}

	// 解析字符串为帧编号
	public static short[] toFrameCodes(String text) {
		// Turns a signed number string into digit-sprite codes: '+' gives 11, '-' gives 12, '/'
		// gives 10 and each digit gives its value, so "+25" becomes {11, 2, 5}. Any other
		// character keeps the array default 0, which draws like the digit 0.
		short[] codes = new short[text.length()];
		for (int i = 0; i < codes.length; ++i) {
			int ch;
			switch (ch = text.charAt(i)) {
			case 43:
				codes[i] = 11;
				break;
			case 45:
				codes[i] = 12;
				break;
			case 47:
				codes[i] = 10;
				break;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// Subtracting the code of '0' turns the character into its digit value.
				ch -= 48;
				codes[i] = (short) ch;
			}
		}
		return codes;
	}

	public void render(Graphics graphics, int tick) {
		// All three sprite fields start null, so a subclass must assign them before the first
		// render call.
		if (this.bodySprite.enabled && this.bodySprite.active) {
			this.bodySprite.draw(graphics, 0, 0);
		}
		if (this.summoning) {
			// The weapon sprite is drawn and stepped only while summoning and is switched off
			// otherwise, so it freezes on its current frame.
			this.weaponSprite.enabled = true;
			this.weaponSprite.active = true;
			this.weaponSprite.looping = true;
			this.weaponSprite.draw(graphics, 0, 0);
			this.weaponSprite.advanceFrame();
		} else {
			this.weaponSprite.enabled = false;
			this.weaponSprite.active = false;
		}
		if (this.effectSprite.enabled) {
			// Re-pinning each frame makes the effect follow the unit if posX or posY changed.
			this.effectSprite.posX = this.posX;
			this.effectSprite.posY = this.posY;
			this.effectSprite.draw(graphics, 0, 0);
			this.effectSprite.advanceFrame();
		}
		if (this.playingAnim) {
			// Worked example: posY 100, height 40 and animStep 2 give a row drawn at y 45.
			// animStep keeps growing until clearAnim resets it, so the clamp holds the index in
			// range.
			Ui.drawNumberRow(this.posX, this.posY - this.height
					+ animYOffsets[MathUtil.clamp(this.animStep, 0, animYOffsets.length - 1)], this.animFrames,
					this.animDelay);
			++this.animStep;
		}
		// The body advances even when it was not drawn, so its animation keeps time while hidden.
		this.bodySprite.advanceFrame();
	}

	public void load(DataInputStream stream) {
		// An IOException mid-record is swallowed; fields read before it keep their new values and
		// later ones keep what they held, and the caller sees no error.
		try {
			this.name = stream.readUTF();
			this.description = stream.readUTF();
			this.id = stream.readShort();
			// Fields are read strictly in stream order, so this unused short must still be
			// consumed to keep later reads aligned.
			stream.readShort();
			this.baseMinAttack = stream.readInt();
			this.baseMaxAttack = stream.readInt();
			this.baseDefense = stream.readInt();
			this.baseEvadeLimit = stream.readInt();
			this.baseCritRate = stream.readInt();
			this.baseMaxHp = stream.readInt();
			stream.readShort();
			this.baseHitChance = stream.readShort();
			this.baseResistance = stream.readShort();
			this.baseResistDivisor = stream.readShort();
			// The grid size comes from the stream and replaces the default 3x3. restoreBaseStats and
			// copyFrom still index it as 3x3, so smaller stored dimensions would throw there.
			this.growthGrid = new short[stream.readShort()][stream.readShort()];
			int row = 0;
			while (row < this.growthGrid.length) {
				int col = 0;
				while (col < this.growthGrid[row].length) {
					this.growthGrid[row][col] = stream.readShort();
					++col;
				}
				++row;
			}
			this.initialLevel = stream.readShort();
			// Read unsigned, so the stored reward ranges 0..65535 rather than going negative.
			this.expReward = stream.readUnsignedShort();
			this.path = stream.readUTF();
			this.targetIndex = stream.readShort();
			this.tooltip = stream.readUTF();
			// The stream stores the y coordinate before x.
			this.mapY = stream.readShort();
			this.mapX = stream.readShort();
			this.width = stream.readShort();
			this.height = stream.readShort();
			// Length-prefixed: a short count followed by that many shorts.
			this.skillIds = new short[stream.readShort()];
			int i = 0;
			while (i < this.skillIds.length) {
				this.skillIds[i] = stream.readShort();
				++i;
			}
		} catch (IOException e) {
		}
	}

	public abstract void performAction(Inventory inventory, EnemyTeam enemies);

	/**
	 * Item-style effects on this target, keyed by the user's effectType, which setEffectFromSkill
	 * produces.
	 */
	public void applySkill(Combatant user, Frame skill) {
		this.pendingEffect = user.effectType;
		if (skill.revives) {
			this.statusAffected = true;
		}
		switch (this.pendingEffect) {
		case Combatant.EFFECT_FLEE:
			// Ends both the round and the battle with result code 2.
			BattleScene.instance.roundEnded = true;
			BattleScene.instance.battleOver = true;
			BattleScene.instance.battleResult = 2;
			Ui.showHints(this.name + "准备逃跑");
			break;
		case Combatant.EFFECT_BUFF:
			this.onBuffApplied(skill);
			break;
		case 8:
			// The energy added here uses pendingDamage as it stands before the heal amount below
			// overwrites it.
			if (this instanceof Hero && (skill.energyRestorePercent != 0 || skill.energyRestore != 0)) {
				this.onBuffApplied(skill);
				((Hero) this).currentEnergy += this.pendingDamage;
			}
			// Percent heal is clamped to maxHp, then the flat amount is added and clamped again,
			// minus current HP. Example: maxHp 200, curHp 150, 20 percent and flat 30 gives 190,
			// then 220 clamped to 200, so 50 is healed.
			this.pendingDamage = MathUtil.clamp(
					MathUtil.clamp(this.curHp + this.maxHp * skill.hpRestorePercent / 100, 0, this.maxHp) + skill.hpRestore,
					0, this.maxHp) - this.curHp;
			// effectStep accumulates across targets, so the hint shows the running total rather
			// than this target's share.
			BattleScene.effectStep += this.pendingDamage;
			Ui.showHints("使用" + skill.name + "治疗" + BattleScene.effectStep + "点伤害");
			break;
		case 512:
			// Array order matches the STATUS_* indices so forcedStatus can index it directly.
			boolean[] cures = new boolean[] { skill.curesFreeze, skill.curesBurn, skill.curesConfusion };
			if (this.forcedStatus != -1 && cures[this.forcedStatus]) {
				if (this.forcedStatus == 0) {
					Ui.showHints("移除" + this.name + "的冰冻效果");
				} else if (this.forcedStatus == 1) {
					Ui.showHints("移除" + this.name + "的灼烧效果");
				} else {
					Ui.showHints("移除" + this.name + "的混乱效果");
				}
				this.forcedStatus = -1;
				// -1 matches the expired state decrementTimers leaves, so the countdown does not
				// revive the status.
				this.forcedStatusTurns = -1;
				this.frozen = false;
				this.burning = false;
				this.confused = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves only bodySprite, not posX or posY, toward the first target over four frames using
	 * 10-bit fixed point. Half-widths are subtracted so the sprites stop edge to edge. Example: dx
	 * 110 and two widths of 20 leave a 90 pixel gap, and steps 0 to 3 give offsets 0, 45, 90 and
	 * 90.
	 */
	public void approachTargets(Combatant[] targets) {
		if (targets.length >= 1) {
			int dx = targets[0].posX - this.posX + 10;
			int dy = targets[0].posY - this.posY;
			int sign = dx > 0 ? 1 : -1;
			// 距离以 10 位定点数表示
			int distX = (sign * (Math.abs(dx) - this.width / 2 - targets[0].width / 2)) << 10;
			int distY = dy << 10;
			int stepX = distX >> 1;
			int stepY = distY >> 1;
			int step = 0;
			while (step < 4) {
				int x = this.posX + (MathUtil.clamp(stepX * step, 0, distX) >> 10);
				int y = this.posY + (MathUtil.clamp(stepY * step, 0, distY) >> 10);
				this.bodySprite.posX = x;
				this.bodySprite.posY = y + 1;
				BattleScene.instance.waitFrames(1);
				++step;
			}
		}
	}

	public abstract boolean isValidTarget(BattleScene scene);

	public Combatant[] selectTargets(BattleScene scene, int count, boolean random, BaseData side, boolean includeFallen) {
		Vector units = side.getUnits(includeFallen);
		int size = units.size();
		// Asking for more targets than exist just returns them all.
		if (count > size) {
			count = size;
		}
		Combatant[] result;
		// Random mode takes a contiguous run from a random start, wrapping around: size 5, count 3
		// and start 4 yield indices 4, 0 and 1.
		if (random) {
			result = new Combatant[count];
			int start = MathUtil.random(0, size - 1);
			int i = 0;
			while (i < result.length) {
				result[i] = (Combatant) units.elementAt((start + i) % size);
				++i;
			}
		} else {
			result = Ui.selectTargets(scene, this, units, count);
		}
		return result;
	}

	/**
	 * Expected once per turn. A status set to 2 turns survives two calls (2 to 1, 1 to 0) and
	 * clears on the third, when the count drops below zero.
	 */
	public void decrementTimers() {
		--this.forcedStatusTurns;
		if (this.forcedStatusTurns < 0) {
			this.frozen = false;
			this.burning = false;
			this.confused = false;
			this.forcedStatus = -1;
			this.forcedStatusTurns = -1;
		}
		--this.defenseBuffTurns;
		// applyDamage sets this to 1, so that debuff lasts until the very next call.
		if (this.defenseBuffTurns <= 0) {
			this.curDefense = this.defense;
		}
		--this.attackBuffTurns;
		if (this.attackBuffTurns <= 0) {
			this.curMinAttack = this.minAttack;
			this.curMaxAttack = this.maxAttack;
		}
	}

	public void rollAttack() {
		// Uniform roll between the current minimum and maximum attack.
		this.rolledDamage = this.curMinAttack + MathUtil.random(0, this.curMaxAttack - this.curMinAttack);
		this.effectType = 8;
		this.critRolled = false;
		// Crit rate is out of 10000: 500 gives about 5 percent. A crit adds a full curMaxAttack on
		// top of the roll.
		if (MathUtil.random(0, 9999) < this.curCritRate) {
			this.rolledDamage += this.curMaxAttack;
			this.critRolled = true;
		}
		this.statusIndex = -1;
		int i = 0;
		// Picks the first status row with a nonzero inflict chance, so frozen wins over burn and
		// burn over confuse.
		while (i < 3) {
			if (this.curSkillGrid[i][1] != 0) {
				this.statusIndex = i;
				break;
			}
			++i;
		}
	}

	public void showFloatingText(int value, int delay) {
		this.playingAnim = true;
		this.animDelay = delay;
		// Zero is shown as "+0"; -35 becomes "-35", which maps to codes {12, 3, 5}.
		StringBuffer text = new StringBuffer().append(value >= 0 ? "+" : "-");
		text.append(Math.abs(value));
		this.animFrames = Combatant.toFrameCodes(text.toString());
		this.animStep = 0;
	}

	public abstract Vector collectTargets(BattleScene scene);

	public abstract void renderOverlay(Graphics graphics, int tick);

	public abstract void counterAttack(Inventory inventory, EnemyTeam enemies);

	public void applyDamage(Combatant source, Frame skill) {
		this.pendingDamage = 0;
		// Skill kind 0 deals damage with no hit or evade roll; kind 1 applies a support effect
		// chosen by the source's effectType.
		switch (skill.kind) {
		case 0:
			// A positive divisor lets defense add to resistance: resistanceBase 10, curDefense 40
			// and divisor 4 give 20.
			if (this.resistDivisor > 0) {
				this.resistance = this.resistanceBase + this.curDefense / this.resistDivisor;
			}
			// Both percentages stay unscaled until the divide below. Example: source roll 80, type
			// resist 25 and resistance 20 give 75*80*80/10000 = 48, stored as -48.
			this.rolledDamage = (100 - this.resistTable[skill.type]) * source.rolledDamage;
			this.pendingDamage = this.rolledDamage * (100 - this.resistance);
			this.pendingDamage /= 10000;
			// Any landed hit does at least 1 damage.
			if (this.pendingDamage <= 0) {
				this.pendingDamage = 1;
			}
			this.pendingDamage *= -1;
			BattleScene.actionStep += Math.abs(this.pendingDamage);
			Ui.showHints(source.name + "造成了" + BattleScene.actionStep + "点伤害");
			source.hitChance = 100;
			this.pendingEffect = source.effectType;
			this.lastWasCrit = source.critRolled;
			if (source.statusIndex != -1) {
				// Unlike attackOther, the inflict chance here is a flat 100 minus this unit's
				// resistance column. The flag call after the roll re-applies whatever forcedStatus
				// already holds when the roll fails.
				int chance = 100 - this.curSkillGrid[source.statusIndex][0];
				if (MathUtil.random(0, 99) < chance) {
					this.forcedStatus = source.statusIndex;
					this.forcedStatusTurns = skill.statusTurns;
				}
				this.applyStatusFlag(this.forcedStatus);
			}
			// A nonzero defenseRate rescales this target's defense for one turn; a negative rate
			// lowers it.
			if (skill.defenseRate != 0) {
				this.curDefense = this.defense * (skill.defenseRate + 100) / 100;
				this.defenseBuffTurns = 1;
			}
			break;
		case 1:
			this.pendingEffect = source.effectType;
			if (skill.revives) {
				this.statusAffected = true;
			}
			switch (this.pendingEffect) {
			case 8:
				// Healing is capped at missing HP: maxHp 300, curHp 250, 10 percent and bonus 40
				// gives 70, clamped to 50.
				this.pendingDamage = this.maxHp * skill.healRate / 100 + skill.healBonus;
				this.pendingDamage = MathUtil.clamp(this.pendingDamage, 0, this.maxHp - this.curHp);
				BattleScene.actionStep += this.pendingDamage;
				Ui.showHints(source.name + "治疗了" + BattleScene.actionStep + "点伤害");
				break;
			case 16:
				this.pendingDamage = this.calcSkillDamage(skill);
				break;
			case 32:
				int oldDefense = this.curDefense;
				// Buffs scale the unprefixed stat rather than stacking on the current one. Defense
				// 50, rate 20 and bonus 5 give 65, and pendingDamage reports the change, +15 from
				// 50.
				this.curDefense = this.defense * (skill.buffRate + 100) / 100 + skill.buffBonus;
				this.defenseBuffTurns = skill.buffTurns;
				this.pendingDamage = this.curDefense - oldDefense;
				break;
			case 64:
				int oldMaxAttack = this.curMaxAttack;
				this.curMinAttack = this.minAttack * (skill.buffRate + 100) / 100 + skill.buffBonus;
				this.curMaxAttack = this.maxAttack * (skill.buffRate + 100) / 100 + skill.buffBonus;
				this.attackBuffTurns = skill.buffTurns;
				// Only the change in maximum attack is reported as the shown number.
				this.pendingDamage = this.curMaxAttack - oldMaxAttack;
				break;
			case 128:
				// Calls rollCapture on this unit, with the capturing source as the argument.
				this.pendingDamage = this.rollCapture(source);
			}
			break;
		default:
			break;
		}
	}

	public abstract void setAnimation(int animation);

	public void onHit(int delay) {
		// Only effect 8 changes HP here; codes 128, 256 and 512 have no case and are handled by
		// applyCapture or applySkill.
		switch (this.pendingEffect) {
		case 1:
		case 2:
			this.animFrames = missAnimFrames;
			this.animDelay = delay;
			this.playingAnim = true;
			this.animStep = 0;
			Ui.showHints(this.name + "闪避了攻击");
			this.setAnimation(2);
			break;
		case 8:
			this.showFloatingText(this.pendingDamage, delay);
			// Damage uses animation 1 and effect 6, healing uses animation 0 and effect 9. The
			// effect and hint appear only in phase 0, and a zero amount shows "+0" with no
			// animation.
			if (this.pendingDamage < 0) {
				this.setAnimation(1);
				switch (BattleScene.instance.phase) {
				case 0:
					this.effectSprite.placeAt(6, true, true, false, false, this.bodySprite.posX, this.bodySprite.posY);
					Ui.showHints(this.name + "受到" + Math.abs(this.pendingDamage) + "点伤害");
				default:
					break;
				}
			} else if (this.pendingDamage > 0) {
				this.setAnimation(0);
				switch (BattleScene.instance.phase) {
				case 0:
					this.effectSprite.placeAt(9, true, true, false, false, this.bodySprite.posX, this.bodySprite.posY);
					Ui.showHints(this.name + "受到" + this.pendingDamage + "点伤害");
				default:
					break;
				}
			}
			// HP can drop below zero here; clearStatus clamps it to 0 afterwards.
			this.curHp += this.pendingDamage;
			break;
		case 16:
			this.setAnimation(0);
			this.showFloatingText(this.pendingDamage, delay);
			this.effectSprite.placeAt(9, true, true, false, false, this.bodySprite.posX, this.bodySprite.posY);
			if (this instanceof Hero) {
				((Hero) this).currentEnergy += this.pendingDamage;
			}
			break;
		case 32:
			this.setAnimation(0);
			this.showFloatingText(this.pendingDamage, delay);
			this.effectSprite.placeAt(9, true, true, false, false, this.bodySprite.posX, this.bodySprite.posY);
			break;
		case 64:
			this.setAnimation(0);
			this.showFloatingText(this.pendingDamage, delay);
			this.effectSprite.placeAt(9, true, true, false, false, this.bodySprite.posX, this.bodySprite.posY);
		}
	}

	@Override
	public abstract Object clone();

	public void onSkillUsed(Frame skill) {
	}

	public abstract int calcSkillDamage(Frame skill);

	/**
	 * Copies the loaded tier and the unprefixed tier, but no cur* fields, so init must run before
	 * the copy fights.
	 */
	public void copyFrom(Combatant other) {
		this.name = other.name;
		this.description = other.description;
		this.id = other.id;
		this.baseMinAttack = other.baseMinAttack;
		this.baseMaxAttack = other.baseMaxAttack;
		this.baseDefense = other.baseDefense;
		this.baseEvadeLimit = other.baseEvadeLimit;
		this.baseCritRate = other.baseCritRate;
		this.baseMaxHp = other.baseMaxHp;
		this.baseHitChance = other.baseHitChance;
		this.baseResistance = other.baseResistance;
		this.baseResistDivisor = other.baseResistDivisor;
		int row = 0;
		// Loop bounds come from this object's grids, so other's grids must be at least as large.
		while (row < this.growthGrid.length) {
			int col = 0;
			while (col < this.growthGrid[row].length) {
				this.growthGrid[row][col] = other.growthGrid[row][col];
				++col;
			}
			++row;
		}
		this.level = other.level;
		this.expReward = other.expReward;
		this.minAttack = other.minAttack;
		this.maxAttack = other.maxAttack;
		this.defense = other.defense;
		this.evadeLimit = other.evadeLimit;
		this.critRate = other.critRate;
		this.maxHp = other.maxHp;
		this.hitChanceBase = other.hitChanceBase;
		this.resistanceBase = other.resistanceBase;
		this.resistDivisorBase = other.resistDivisorBase;
		int skillRow = 0;
		while (skillRow < this.skillGrid.length) {
			int skillCol = 0;
			while (skillCol < this.skillGrid[skillRow].length) {
				this.skillGrid[skillRow][skillCol] = other.skillGrid[skillRow][skillCol];
				++skillCol;
			}
			++skillRow;
		}
		this.path = other.path;
		this.tooltip = new String(other.tooltip);
		this.mapX = other.mapX;
		this.mapY = other.mapY;
		this.width = other.width;
		this.height = other.height;
		// A fresh array, so later edits to either skill list do not affect the other.
		this.skillIds = new short[other.skillIds.length];
		MathUtil.copy(other.skillIds, 0, this.skillIds, 0, this.skillIds.length);
		if (other.bodySprite != null) {
			// bodySprite.copyFrom is called on other's sprite and its result becomes this unit's
			// sprite.
			this.bodySprite = other.bodySprite.copyFrom(other.bodySprite);
		} else {
			this.bodySprite = other.bodySprite;
		}
	}

	public abstract int rollCapture(Combatant target);

	public void onBuffApplied(Frame skill) {
	}

	/**
	 * Called on the defender with the attacker whose rollAttack already ran.
	 */
	public void attackOther(Combatant attacker) {
		this.pendingDamage = 0;
		// The level gap is integer-divided by 3: base 90, attacker level 10 and defender 16 give
		// 90 + (-6/3) = 88 percent.
		attacker.hitChance = attacker.hitChanceBase + (attacker.level - this.level) / 3;
		if (MathUtil.random(0, 99) < attacker.hitChance) {
			// Evasion is out of 10000 like crit, and a successful evade sets effect 2 with no
			// damage.
			if (MathUtil.random(0, 9999) >= this.curEvadeLimit) {
				this.pendingEffect = 8;
				if (this.resistDivisor > 0) {
					this.resistance = this.resistanceBase + this.curDefense / this.resistDivisor;
				}
				// Multiplying by 100 minus the resist percent and then by 100 minus resistance is
				// undone by dividing by 10000: a roll of 60 with resist 0 and resistance 50 yields
				// -30.
				attacker.rolledDamage *= 100 - this.resistTable[attacker.targetSlot];
				this.pendingDamage = attacker.rolledDamage * (100 - this.resistance);
				this.pendingDamage /= 10000;
				if (this.pendingDamage <= 0) {
					this.pendingDamage = 1;
				}
				this.pendingDamage *= -1;
				this.lastWasCrit = attacker.critRolled;
				if (attacker.statusIndex != -1) {
					// The inflict chance is the attacker's column 1 minus the defender's column 0,
					// and the duration comes from the attacker's column 2.
					int chance = attacker.curSkillGrid[attacker.statusIndex][1]
							- this.curSkillGrid[attacker.statusIndex][0];
					if (MathUtil.random(0, 99) < chance) {
						this.forcedStatus = attacker.statusIndex;
						this.forcedStatusTurns = attacker.curSkillGrid[attacker.statusIndex][2];
					}
					this.applyStatusFlag(this.forcedStatus);
				}
			} else {
				this.pendingEffect = 2;
			}
		} else {
			this.pendingEffect = 1;
		}
	}

	public void prepareSkill(Frame skill) {
		switch (skill.kind) {
		case 0:
			// Mode 1 bases damage on this unit's maxHp; any other mode leaves rolledDamage as it
			// was.
			switch (skill.damageMode) {
			case 0:
				this.rolledDamage = this.curMinAttack + MathUtil.random(0, this.curMaxAttack - this.curMinAttack);
				break;
			case 1:
				this.rolledDamage = this.maxHp;
			}
			this.effectType = 8;
			this.critRolled = false;
			if (MathUtil.random(0, 9999) < this.curCritRate) {
				this.rolledDamage += this.curMaxAttack;
				this.critRolled = true;
			}
			// Applies the rate as a percent and the bonus as flat damage: a roll of 50, rate 20
			// and bonus 7 give (50*120 + 700)/100 = 67.
			this.rolledDamage *= skill.damageRate + 100;
			this.rolledDamage += skill.damageBonus * 100;
			this.rolledDamage /= 100;
			// statusEffect is stored 1-based, so 0 becomes -1, meaning no status.
			this.statusIndex = skill.statusEffect - 1;
			break;
		case 1:
			this.effectType = 0;
			if (skill.captures) {
				this.effectType = 128;
				break;
			}
			// Precedence, from highest: capture, then healing, then energy, then the buff type.
			switch (skill.buffType) {
			case 1:
				this.effectType = 64;
				break;
			case 2:
				this.effectType = 32;
			}
			if (skill.healBonus != 0 || skill.healRate != 0) {
				this.effectType = 8;
				break;
			}
			if (skill.energyRate != 0 || skill.energyBonus != 0) {
				this.effectType = 16;
			}
		default:
			break;
		}
	}

	public void setEffectFromSkill(Frame skill) {
		this.effectType = 0;
		// Precedence: escape, then any cure flag, then HP restore, then energy restore; otherwise
		// 0, which applySkill ignores.
		if (skill.escapes) {
			this.effectType = 256;
		} else if (!skill.curesConfusion && !skill.curesBurn && !skill.curesFreeze) {
			if (skill.hpRestore != 0 || skill.hpRestorePercent != 0) {
				this.effectType = 8;
			} else if (skill.energyRestorePercent != 0 || skill.energyRestore != 0) {
				this.effectType = 16;
			}
		} else {
			this.effectType = 512;
		}
	}

	public void init() {
		// Copies the unprefixed tier, so restoreBaseStats or copyFrom must have filled it first or
		// the unit fights with zeros.
		this.curMinAttack = this.minAttack;
		this.curMaxAttack = this.maxAttack;
		this.curDefense = this.defense;
		this.curEvadeLimit = this.evadeLimit;
		this.curCritRate = this.critRate;
		this.curHp = this.maxHp;
		this.hitChance = this.hitChanceBase;
		this.resistance = this.resistanceBase;
		this.resistDivisor = this.resistDivisorBase;
		int row = 0;
		while (row < this.curSkillGrid.length) {
			int col = 0;
			while (col < this.curSkillGrid[row].length) {
				// Each assignment makes a row the same array as skillGrid's row, so later writes
				// through either grid show in both.
				this.curSkillGrid[row] = this.skillGrid[row];
				++col;
			}
			++row;
		}
	}

	public void restoreBaseStats() {
		// Undoes any changes made to the unprefixed tier by copying the loaded values back; the
		// 3x3 loop matches skillGrid's fixed size.
		this.minAttack = this.baseMinAttack;
		this.maxAttack = this.baseMaxAttack;
		this.defense = this.baseDefense;
		this.evadeLimit = this.baseEvadeLimit;
		this.critRate = this.baseCritRate;
		this.maxHp = this.baseMaxHp;
		this.hitChanceBase = this.baseHitChance;
		this.resistanceBase = this.baseResistance;
		this.resistDivisorBase = this.baseResistDivisor;
		int row = 0;
		while (row < 3) {
			int col = 0;
			while (col < 3) {
				this.skillGrid[row][col] = this.growthGrid[row][col];
				++col;
			}
			++row;
		}
	}

	public void clearStatus() {
		// Acts only when HP is zero or below, as after an overkill in onHit; it also zeroes
		// statusAffected until a revive skill sets it again.
		if (this.curHp <= 0) {
			this.curHp = 0;
			this.statusAffected = false;
			this.forcedStatus = -1;
			this.forcedStatusTurns = -1;
			this.frozen = false;
			this.burning = false;
			this.confused = false;
		}
	}

	public void onTurnEnd() {
	}

	/**
	 * Clears statuses and buffs left over from an earlier battle.
	 */
	public void resetTurnState() {
		// Leaves curHp, evade, crit and the skill grid untouched.
		this.frozen = false;
		this.burning = false;
		this.confused = false;
		this.forcedStatus = -1;
		this.forcedStatusTurns = -1;
		this.defenseBuffTurns = 0;
		this.attackBuffTurns = 0;
		this.curDefense = this.defense;
		this.curMinAttack = this.minAttack;
		this.curMaxAttack = this.maxAttack;
	}

	public void onItemEquipped(Frame item) {
	}

	/**
	 * Capture result from rollCapture: 0 means success (HP is zeroed and a monster joins the team),
	 * 1 means it cannot be captured, 2 means it failed.
	 */
	public void applyCapture() {
		// Acts only when the last pending effect was a capture, reading its result code from
		// pendingDamage.
		if (this.pendingEffect == 128) {
			switch (this.pendingDamage) {
			case 0:
				// Zeroing HP lets clearStatus mark the unit as down; a captured Monster also adds
				// its capture tool to the player's team.
				this.curHp = 0;
				this.clearStatus();
				if (this instanceof Monster) {
					GameMain.ownTeam.addTool(((Monster) this).captureToolId, (short) 0, 1);
				}
				BattleScene.instance.waitFrames(2);
				Ui.showScrollText("收化成功", 3, 30, false);
				break;
			case 1:
				this.setAnimation(0);
				Ui.showScrollText("无法收化", 3, 30, false);
				break;
			case 2:
				this.setAnimation(0);
				Ui.showScrollText("收化失败", 3, 30, false);
			}
		}
	}

	public Frame getNextSkill() {
		return null;
	}

	public void clearAnim() {
		this.playingAnim = false;
		this.animStep = 0;
	}

	public void resetActed() {
		this.acted = false;
	}

	public void normalAttack() {
		Ui.showHints(this.name + "普通攻击");
		this.setAnimation(9);
		// Monsters whose id appears in GameMain.finalIds attack in place without stepping toward
		// the target.
		if (!(this instanceof Monster) || !MathUtil.contains(this.id, GameMain.finalIds)) {
			this.approachTargets(BattleScene.instance.targetUnits);
		}
	}

	public void addStats(int minAttackDelta, int maxAttackDelta, int maxHpDelta, int maxEnergyDelta, int critRateDelta, int evadeDelta, int defenseDelta) {
	}

	@Override
	public String toString() {
		return this.name;
	}
}
