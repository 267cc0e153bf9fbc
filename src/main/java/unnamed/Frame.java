package unnamed;

/**
 * One record of a data table, built by FrameDataLoader.buildFrame: set 0 is equipment (ArmData;
 * kind 0 weapon, 1 armour, 2 accessory), set 1 items (ItemData; kind 0 restorative, 1 skill book,
 * 2 cure or escape, 3 material, 4 handbook entry), set 2 skills (SkillData; kind 0 attack,
 * 1 support, 2 passive). Fields a layout does not fill stay 0, false or null.
 */
public class Frame
{
    // Every set: the record's header byte (the layout), header short (the record id), name and
    // description. count and type are per copy: the stack count and, for equipment, the stack's
    // variant, which is the weapon's element.
    public byte kind;
    public short id;
    public String name;
    public String description;
    public short count;
    public byte type;

    // Sets 0 and 1.
    public short buyPrice;
    public short sellPrice;

    // Equipment and passive skills: stat bonuses.
    public short minAttackBonus;
    public short maxAttackBonus;
    public short defenseBonus;
    public short resistanceBonus;
    public short maxHpBonus;
    public short maxEnergyBonus;
    public short critRateBonus;
    public short evadeLimitBonus;
    public short hitChanceBonus;
    // One-based status row (0 = none): a weapon adds skillGridValue to its inflict chance, an
    // attack skill inflicts it.
    public byte statusEffect;
    public short skillGridValue;
    /**
     * toIntArray reads entries 0 to 2.
     */
    public short[] skillGridDeltas;
    /**
     * toIntArray reads entries 1 to 5; entry 0 is not part of the stat list.
     */
    public short[] resistDeltas;
    // One-based hero ids and gender, 0 = any.
    public byte exclusiveHeroId;
    public byte belongsToHeroId;
    public byte requiredLevel;
    public byte requiredGender;

    // Items and skills used in battle.
    public byte targetScope;
    public byte targetCount;
    public boolean revives;
    public boolean endsTurn;
    public byte hpRestorePercent;
    public byte energyRestorePercent;
    public short hpRestore;
    public short energyRestore;
    public boolean curesFreeze;
    public boolean curesBurn;
    public boolean curesConfusion;
    public boolean escapes;
    public short skillId;
    public byte ownerId;
    public byte subKind;
    public String path;
    public short rangeY;
    public short minDamage;
    public short maxDamage;
    public short rangeX;

    // Skills: costs (signed deltas), staging and effects.
    public short upgradeOfId;
    public short energyPercent;
    public short energyFlat;
    public short moralePercent;
    public short moraleFlat;
    /**
     * Both are bytes, so each of these costs stays within -128 to 127.
     */
    public byte hpPercent;
    public byte hpFlat;
    public byte costStat;
    public byte animType;
    public byte animPhase;
    public byte bannerIndex;
    public byte delayFrames;
    public byte overlayKind;
    public byte backdropMode;
    public byte hitMode;
    public byte hitVariant;
    public boolean backdropReset;
    public boolean highlightSelf;
    public boolean highlightTargets;
    public boolean repositionAll;
    public boolean unusedFlag;
    public byte damageMode;
    public short damageRate;
    public short damageBonus;
    public byte statusTurns;
    public byte defenseRate;
    public boolean captures;
    public byte healRate;
    public short healBonus;
    public byte buffType;
    public byte buffRate;
    public short buffBonus;
    public byte buffTurns;
    public byte energyRate;
    public short energyBonus;

    // Read from the data but used nowhere.
    public byte byte2;
    public byte byte2Alt;
    public byte byteB1;
    public byte byteC2;
    public byte byteD3;
    public byte byteE4;
    public short short11;
    public short[] shortGroup0;
    public boolean boolQ0;
    public String string2;
    public String string2Alt;
    public String string2B;
    public String string2C;
    public String string3;

    /**
     * The equipment stats in the order of Ui.statNames[e.kind]: weapons 9 values, armour 10,
     * accessories 17. The two delta arrays must hold at least 3 and 6 entries.
     */
    public static int[] toIntArray(Frame e)
    {
        // Any kind other than 0 and 1 gets the accessory list. Lengths: weapon 2 attack values, 6
        // status slots and the element make 9; armour 2 + 3 + 5 make 10; accessory 9 + 3 + 5 make
        // 17.
        switch (e.kind)
        {
            case 0:
                // The last entry is the stack's variant, not a bonus.
                int[] weapon = new int[] { e.minAttackBonus, e.maxAttackBonus, 0, 0, 0, 0, 0, 0, e.type };
                if (e.statusEffect != 0)
                {
                    // Status n fills slot 2n, so statuses 1, 2 and 3 land at 2, 4 and 6 and the
                    // odd slots stay 0. statusEffect must stay within 0 to 3: 4 would overwrite
                    // the element in slot 8, and 5 or more is past the end.
                    weapon[2 * e.statusEffect] = e.skillGridValue;
                }
                return weapon;

            case 1:
                return new int[] { e.defenseBonus, e.resistanceBonus, e.skillGridDeltas[0], e.skillGridDeltas[1], e.skillGridDeltas[2],
                        e.resistDeltas[1], e.resistDeltas[2], e.resistDeltas[3], e.resistDeltas[4], e.resistDeltas[5] };

            default:
                return new int[] { e.maxHpBonus, e.maxEnergyBonus, e.minAttackBonus, e.maxAttackBonus, e.defenseBonus, e.critRateBonus,
                        e.evadeLimitBonus, e.hitChanceBonus, e.resistanceBonus, e.skillGridDeltas[0], e.skillGridDeltas[1],
                        e.skillGridDeltas[2], e.resistDeltas[1], e.resistDeltas[2], e.resistDeltas[3], e.resistDeltas[4],
                        e.resistDeltas[5] };
        }
    }
}
