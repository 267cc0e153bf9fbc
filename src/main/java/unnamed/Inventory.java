/*
 * Inventory tracks the player's party: gold, experience, item stacks, tool stacks, unlocked
 * handbook ids, and the heroes placed in the units slots inherited from BaseData. Items are kept
 * in the parallel arrays itemIds and itemCounts, and tools in toolIds, toolCounts and toolTypes.
 * Each add or remove reallocates these arrays to exact length, so index i in each array describes
 * one stack. load builds the starting stacks from GameMain and keeps copies that restore puts back
 * later. save and read use one matching field order. After a battle, applyReward adds up drops and
 * experience, and reset clears them and recomputes the party level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Inventory extends BaseData {
    // 经验
    public int exp;
    /**
     * Reduced by spendGold only when the cost fits, and raised directly by sells in tradeTool and
     * tradeItem.
     */
    public int gold;
    /**
     * Set by computeLevel to the truncated average unit level plus levelBonus; applyReward
     * compares it with the monster's level.
     */
    public int level;
    /**
     * Read as a short in load and added on top of the averaged level in computeLevel.
     */
    public int levelBonus;
    /**
     * Number of leading entries of activeIds and units that hold party members; read, addActive
     * and removeActive keep it in step with activeIds.
     */
    public int activeCount;
    /**
     * itemIds[i] and itemCounts[i] describe one stack; counts are clamped to 0..MAX_COUNT whenever
     * they are added to.
     */
    public short[] itemIds;
    public short[] itemCounts;
    /**
     * A tool stack is identified by its id together with its type in addTool, so one id can have
     * several stacks with different types.
     */
    public short[] toolIds;
    public short[] toolCounts;
    public short[] toolTypes;
    /**
     * Drop ids appended by applyReward and emptied again by reset.
     */
    public int[] toolRewardIds;
    public int[] itemRewardIds;
    // 已解封的图志id
    public short[] unlockedIds;
    /**
     * Every constructor call reassigns this, including the one inside clone, so it refers to the
     * most recently created Inventory.
     */
    public static Inventory me = null;                       // 指向自己
    /**
     * Upper clamp for every stack count; getRemaining reports the space left below it.
     */
    public static final int MAX_COUNT = 99;                // 道具最大数量
    public static final int SLOT_SPACING = 20;
    /**
     * Fixes the length of units at 4, which bounds how many members addActive and read can place.
     */
    private static final int BASE_COUNT = 4;              // 初始容量
    public static final int[] BONUS_TABLE = new int[]{
            0, 0, 5, 5, 10, 10
    };
    public static final int SLOT_TYPES = 3;

    /**
     * copyFrom gives every copied unit this x position.
     */
    public static final int MAX_SLOT_VALUE = 120;          // 槽的横坐标
    /**
     * Snapshots of the starting stacks taken in load; restore copies them into fresh arrays, so
     * later edits never reach the snapshots.
     */
    private short[] savedItemIds;
    private short[] savedItemCounts;
    private short[] savedToolIds;
    private short[] savedToolCounts;
    private short[] savedToolTypes;

    /**
     * Starts with empty stacks and reward lists, 2000 gold, and level and levelBonus both 1.
     */
    public Inventory() {
        toolRewardIds = new int[0];
        itemRewardIds = new int[0];
        unlockedIds = new short[0];
        exp = 0;
        level = levelBonus = 1;
        itemIds = new short[0];
        itemCounts = new short[0];
        toolIds = new short[0];
        toolCounts = new short[0];
        toolTypes = new short[0];
        gold = 2000;
        activeCount = 0;
        savedItemIds = new short[0];
        savedItemCounts = new short[0];
        savedToolIds = new short[0];
        savedToolCounts = new short[0];
        savedToolTypes = new short[0];

        // 我方最大BASE_COUNT
        // 初始化slots数组 分配空间
        units = new Hero[BASE_COUNT];

        // 填充slots数组
        for (int i = 0; i < units.length; ++i) {
            // Placeholder heroes keep every units entry non-null until load or read replaces the
            // leading ones.
            units[i] = new Hero();
        }
        me = this;
    }

    /**
     * Matches by reference, not equality, and replaces only the first hit within count.
     */
    private void replaceSlot(Hero old, Hero replacement) {
        // 替换槽中的角色
        for (int i = 0; i < count; ++i) {
            if (old == units[i]) {
                units[i] = replacement;
                break;
            }
        }
    }

    /**
     * Takes one from the stack matching id and type; a type of -1 matches any type through
     * reduceTool.
     */
    private void consumeTool(short id, short type) {
        reduceTool(id, type, 1);
    }

    /**
     * Only the first entry whose id matches, and whose type matches or type is -1, is changed;
     * with no match nothing happens. Example: ids {5,7,9}, counts {1,3,2}, reduceTool(5,-1,1)
     * drops the count to 0, the shift gives ids {7,9,9}, and the copy keeps {7,9} with counts
     * {3,2}.
     */
    private void reduceTool(short id, short type, int cnt) {
        for (int i = 0; i < toolIds.length; ++i) {
            if (id == toolIds[i] &&
                    (type == -1 || type == toolTypes[i])) {
                // 数量减少cnt
                toolCounts[i] -= cnt;
                // 移除用完的道具 该索引后的都要向前
                if (toolCounts[i] <= 0) {
                    for (int k = i; k < toolIds.length - 1; ++k) {
                        toolIds[k] = toolIds[k + 1];
                        toolTypes[k] = toolTypes[k + 1];
                        toolCounts[k] = toolCounts[k + 1];
                    }

                    // 为新数组分配空间
                    short[] newIds = new short[toolIds.length - 1];
                    short[] newCounts = new short[newIds.length];
                    short[] newTypes = new short[newIds.length];

                    // 复制内容
                    MathUtil.copy(toolCounts, 0, newCounts, 0, newCounts.length);
                    MathUtil.copy(toolIds, 0, newIds, 0, newIds.length);
                    MathUtil.copy(toolTypes, 0, newTypes, 0, newIds.length);
                    toolIds = newIds;
                    toolCounts = newCounts;
                    toolTypes = newTypes;
                }
                break;
            }
        }
    }

    // 从流中读取背包内容
    @Override
    public void load(DataInputStream in) {
        // 读取槽数据
        super.load(in);

        // Each skipped block is a short n followed by n shorts, so skipping n*2 bytes passes it;
        // the starting stacks come from GameMain instead. If an IOException occurs, it is
        // swallowed and any fields set before it keep their new values.
        try {
            // 读取等级加成
            levelBonus = in.readShort();

            // 跳过两段数据
            in.skip(in.readShort() * 2);
            in.skip(in.readShort() * 2);

            // 将数据转入itemIds与itemCounts 并保存原始数据的副本
            // 物品id
            itemIds = GameMain.startItemIds;
            // itemIds now shares the GameMain array itself, so changes made in place (such as
            // count increments in addItem) also show in GameMain.startItemCounts; only the saved
            // copies are separate.
            savedItemIds = new short[itemIds.length];
            MathUtil.copy(itemIds, 0, savedItemIds, 0, itemIds.length);

            // 物品数量
            itemCounts = GameMain.startItemCounts;
            savedItemCounts = new short[itemCounts.length];
            MathUtil.copy(itemCounts, 0, savedItemCounts, 0, itemCounts.length);

            // 跳过两段数据
            in.skip(in.readShort() * 2);
            in.skip(in.readShort() * 2);

            // 将数据转入toolIds与toolCounts toolTypes 并保存原始数据的副本
            // 道具id
            toolIds = GameMain.startToolIds;
            savedToolIds = new short[toolIds.length];
            MathUtil.copy(toolIds, 0, savedToolIds, 0, toolIds.length);

            // 道具数量
            toolCounts = GameMain.startToolCounts;
            savedToolCounts = new short[toolCounts.length];
            MathUtil.copy(toolCounts, 0, savedToolCounts, 0, toolCounts.length);

            toolTypes = GameMain.startToolTypes;
            savedToolTypes = new short[toolCounts.length];
            MathUtil.copy(toolTypes, 0, savedToolTypes, 0, toolTypes.length);

            // 只有第一个角色被激活
            activeCount = 1;
            // After loading, only the first active member is placed and marked leader. It relies
            // on units having at least one entry.
            count = 1;

            // Reads activeIds[0], so activeIds must already have at least one entry when this
            // runs.
            for (int i = 0; i < activeCount; ++i) {
                units[i] = Hero.heroes[activeIds[i]];
                if (i == 0)
                    ((Hero)units[i]).isLeader = true;
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * No bounds check: count must be below units.length (4), or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addSlot(Hero h) {
        // 添加槽
        units[count ++] = h;
    }

    @Override
    public void copyFrom(BaseData source) {
        // The hero loop below runs over count as it is after super.copyFrom; this method does not
        // assign gold, exp, activeCount or the reward lists.
        super.copyFrom(source);

        // source must be an Inventory. New arrays are allocated so the copy does not share item or
        // tool storage with the source.
        Inventory other = (Inventory)source;
        // 复制等级
        level = other.level;
        // 复制等级加成
        levelBonus = other.levelBonus;

        // 复制物品
        itemIds = new short[other.itemIds.length];
        MathUtil.copy(other.itemIds, 0, itemIds, 0, other.itemIds.length);

        itemCounts = new short[other.itemCounts.length];
        MathUtil.copy(other.itemCounts, 0, itemCounts, 0, other.itemCounts.length);

        // 复制道具
        toolIds = new short[other.toolIds.length];
        MathUtil.copy(other.toolIds, 0, toolIds, 0, other.toolIds.length);

        toolTypes = new short[other.toolTypes.length];
        MathUtil.copy(other.toolTypes, 0, toolTypes, 0, other.toolTypes.length);

        toolCounts = new short[other.toolCounts.length];
        MathUtil.copy(other.toolCounts, 0, toolCounts, 0, other.toolCounts.length);

        // 复制角色并设定位置
        for (int i = 0; i < count; ++i) {
            // Each hero is cloned, not shared. Its y is 30*i + 20, so slot 0 is at 20 and slot 3
            // at 110.
            units[i] = (Hero)other.units[i].clone();
            units[i].posX = MAX_SLOT_VALUE;
            units[i].posY = (short)(30 * i + 20);
        }
    }

    /**
     * Nonpositive counts, an id of -1 and a type of -1 are ignored. For an existing stack the sum
     * is clamped: holding 95 and adding 10 gives 105, which becomes 99.
     */
    public void addTool(short id, short type, int cnt) {
        if (cnt <= 0 || id == -1 || type == -1) return;
        // kind为2的道具 类型取固定值
        if (FrameDataLoader.primaryByteRows[id][0] == 2) {
            type = (short)FrameDataLoader.primaryExtraByteRows[id][1];
        }
        // 遍历已有的道具 若有则将cnt添加到数量上去
        for (int i = 0; i < toolIds.length; ++i) {
            if (id == toolIds[i] && type == toolTypes[i]) {
                toolCounts[i] += cnt;
                toolCounts[i] = (short)MathUtil.clamp(toolCounts[i], 0, MAX_COUNT);
                return;
            }
        }

        // 没找到 则要新建该道具
        // 重新为数组分配空间
        short[] newIds = new short[toolIds.length + 1];
        short[] newCounts = new short[toolCounts.length + 1];
        short[] newTypes = new short[toolTypes.length + 1];

        // 复制数量
        MathUtil.copy(toolCounts, 0, newCounts, 0, toolCounts.length);
        newCounts[newIds.length - 1] = (short)cnt;     // 新加的道具 设定数量
        // The new count is clamped as well, so adding 150 of a new tool stores 99.
        newCounts[newIds.length - 1] = (short)MathUtil.clamp(newCounts[newIds.length - 1], 0, MAX_COUNT);
        // 复制id
        MathUtil.copy(toolIds, 0, newIds, 0, toolIds.length);
        // 复制类型
        MathUtil.copy(toolTypes, 0, newTypes, 0, toolTypes.length);
        // 再把新道具数据添加进去
        newIds[newIds.length - 1] = id;
        newTypes[newIds.length - 1] = type;

        toolIds = newIds;
        toolCounts = newCounts;
        toolTypes = newTypes;
    }

    /**
     * srcType -1 takes from any stack with id src, but addTool ignores a destType of -1, so in
     * that case nothing is added.
     */
    public void swapTool(short src, short srcType, short dest, short destType) {
        consumeTool(src, srcType);
        addTool(dest, destType, 1);
    }

    public boolean tradeTool(Frame item, int num, int mode) {
        boolean acceptable = true;
        // A mode of 1 buys and charges gold. Any other value sells: gold is credited before
        // the tool is reduced, and the held count is not checked.
        if (mode == 1) {
            // spendGold deducts the full buyPrice*num only if gold covers it; otherwise nothing is
            // added and false is returned. Sells always return true.
            if (spendGold(item.buyPrice * num)) {
                addTool((short)item.id, (short)item.type, num);
            } else acceptable = false;
        } else {
            gold += item.sellPrice * num;
            // When num reaches the held count, reduceTool removes the whole stack.
            reduceTool(
                    (short)item.id,
                    (short)item.type,
                    num);
        }

        return acceptable;
    }

    // 查询符合kind和subkind的物品
    public Frame[] findItems(int[] mainKinds, short[] subKinds) {
        // Builds a new Frame for each held item with its count filled in, in itemIds order. A null
        // mainKinds keeps every item. Otherwise kind must appear in mainKinds, and subKind must
        // appear in subKinds when subKinds is non-null.
        Vector v = new Vector();
        Frame f;
        for (int i = 0; i < itemIds.length; ++i) {
            f = FrameDataLoader.loadFrame(1, itemIds[i]);
            f.count = itemCounts[i];

            if (mainKinds == null)
                v.addElement(f);
            else if (MathUtil.contains(f.kind, mainKinds)) {
                if (subKinds == null)
                    v.addElement(f);
                else if (MathUtil.contains((short)f.subKind, subKinds))
                    v.addElement(f);
            }
        }

        // An empty result gives a zero-length array, not null.
        Frame[] fs = new Frame[v.size()];
        for (int i = 0; i < fs.length; ++i)
            fs[i] = (Frame)v.elementAt(i);

        return fs;
    }

    @Override
    public void removeAt(int idx) {
        // Entries after idx shift left. The last used slot keeps its old reference but is outside
        // count.
        for (int i = idx; i < count - 1; ++i) {
            units[i] = units[i + 1];
        }
        count --;
    }

    /**
     * Inside this method count is the parameter, which hides the inherited slot count field.
     */
    public void addItem(int id, int count) {
        if (count <= 0) return;
        for (int i = 0; i < itemIds.length; ++i) {
            if (id == itemIds[i]) {
                itemCounts[i] += count;
                itemCounts[i] = (short)MathUtil.clamp(itemCounts[i], 0, MAX_COUNT);
                return;
            }
        }

        // 没找到 则要新建该道具
        // 重新为数组分配空间
        short[] newIds = new short[itemIds.length + 1];
        short[] newCounts = new short[newIds.length];

        // 复制数量
        MathUtil.copy(itemCounts, 0, newCounts, 0, itemCounts.length);
        // The new count is clamped to 0..MAX_COUNT just as in addTool; items have no type, so the
        // id alone picks the stack.
        newCounts[newIds.length - 1] = (short)count;     // 新加的道具 设定数量
        newCounts[newIds.length - 1] = (short)MathUtil.clamp(newCounts[newIds.length - 1], 0, MAX_COUNT);
        // 复制id
        MathUtil.copy(itemIds, 0, newIds, 0, itemIds.length);
        // 再把新道具数据添加进去
        newIds[newIds.length - 1] = (short)id;

        itemIds = newIds;
        itemCounts = newCounts;
    }

    /**
     * Same shift-and-shrink removal as reduceTool, but matching on id only; an id that is not held
     * is ignored.
     */
    public void removeItem(int id, int cnt) {
        for (int i = 0; i < itemIds.length; ++i) {
            if (id == itemIds[i]) {
                // 数量减少cnt
                itemCounts[i] -= cnt;
                // 移除用完的道具 该索引后的都要向前
                if (itemCounts[i] <= 0) {
                    for (int k = i; k < itemIds.length - 1; ++k) {
                        itemIds[k] = itemIds[k + 1];
                        itemCounts[k] = itemCounts[k + 1];
                    }

                    // 为新数组分配空间
                    short[] newIds = new short[itemIds.length - 1];
                    short[] newCounts = new short[newIds.length];

                    // 复制内容
                    MathUtil.copy(itemCounts, 0, newCounts, 0, newCounts.length);
                    MathUtil.copy(itemIds, 0, newIds, 0, newIds.length);

                    itemIds = newIds;
                    itemCounts = newCounts;
                }
                break;
            }
        }
    }

    /**
     * Acts only when member is already active. It swaps that member's slot and id with those at
     * slot. A slot equal to count extends the used units by one.
     */
    public void setActive(int slot, int member) {
        // known becomes member's index in activeIds, or stays -1 when member is not active.
        int known = -1;
        for (int i = 0; i < activeCount; ++i) {
            if (activeIds[i] == member) {
                known = i;
                break;
            }
        }

        if (known != -1) {
            // slot must be at most count and inside activeIds. Example: activeIds {0,2} with count
            // 1 and setActive(1,2) finds known=1; count grows to 2, and index 1 is swapped with
            // itself.
            if (slot == count) count ++;
            // 更改顺序
            Combatant unit = units[slot];
            units[slot] = units[known];
            units[known] = unit;

            short activeId = activeIds[slot];
            activeIds[slot] = activeIds[known];
            activeIds[known] = activeId;
        }
    }

    /**
     * kind 0 looks at tools and 1 at items, and any other kind returns MAX_COUNT. Tools match on
     * id only, taking the first stack whatever its type. Example: 40 held returns 59; if none are
     * held the result is 99.
     */
    public int getRemaining(int id, int kind) {
        switch (kind) {
            // 道具
            case 0: {
                for (int i = 0; i < toolIds.length; ++i) {
                    if (id == toolIds[i])
                        return MAX_COUNT - toolCounts[i];
                }
            }
            break;

            // 物品
            case 1: {
                for (int i = 0; i < itemIds.length; ++i) {
                    if (id == itemIds[i])
                        return MAX_COUNT - itemCounts[i];
                }
            }
            break;
        }

        return MAX_COUNT;
    }

    /**
     * Matches by reference, removes only the first hit, and does nothing when going is not among
     * the first count units.
     */
    public void removeSlotOf(Hero going) {
        for (int i = 0; i < count; ++i) {
            if (going == units[i]) {
                removeAt(i);
                break;
            }
        }
    }

    public boolean tradeItem(Frame item, int num, int mode) {
        boolean acceptable = true;
        // Same mode convention as tradeTool, applied to items.
        if (mode == 1) {
            if (spendGold(item.buyPrice * num))
                addItem(item.id, num);
            else acceptable = false;
        } else {
            gold += item.sellPrice * num;
            removeItem(item.id, num);
        }

        return acceptable;
    }

    @Override
    public void attachBattle(BattleScene scene) {
        // After the base setup, sets mirrored on the effect sprite of each of the first count
        // units.
        super.attachBattle(scene);
        for (int i = 0; i < count; ++i)
            units[i].effectSprite.mirrored = true;
    }

    /**
     * Field order must stay in step with read. activeCount, count and the ids are written as
     * single bytes.
     */
    public void save(DataOutputStream str) throws IOException {
        // 保存物品数量 id与count
        str.writeShort(itemIds.length);
        // Each item takes two shorts, so this block is 2 + 4n bytes for n items.
        for (int i = 0; i < itemIds.length; ++i) {
            str.writeShort(itemIds[i]);
            str.writeShort(itemCounts[i]);
        }

        // 保存道具数量 id与count与类型
        str.writeShort(toolIds.length);
        // Each tool takes three shorts, giving 2 + 6n bytes.
        for (int i = 0; i < toolIds.length; ++i) {
            str.writeShort(toolIds[i]);
            str.writeShort(toolCounts[i]);
            str.writeShort(toolTypes[i]);
        }

        // 保存金钱 激活数量 槽数量
        str.writeInt(gold);
        // writeByte keeps the low 8 bits and read uses signed readByte, so these values and the
        // active ids come back correctly only below 128.
        str.writeByte(activeCount);
        str.writeByte(count);

        // 保存己方成员id
        for (int i = 0; i < activeCount; ++i) {
            str.writeByte(activeIds[i]);
        }

        // 分别保存每个角色的数据
        for (int i = 0; i < Hero.heroes.length; ++i) {
            Hero.heroes[i].save(str);
        }

        // 保存已解封的图志
        str.writeShort(unlockedIds.length);
        for (int i = 0; i < unlockedIds.length; ++i) {
            str.writeShort(unlockedIds[i]);
        }
    }

    /**
     * Rolls each drop entry of the defeated monster and appends the hits to toolRewardIds and
     * itemRewardIds. It then adds party experience and gives each active hero a share in
     * actionCounter.
     */
    public void applyReward(Monster monster) {
        int i;
        // 统计奖励数量 将它们存入newToolRewardIds暂存
        int[] newToolRewardIds = new int[toolRewardIds.length + monster.toolDropIds.length];
        MathUtil.copy(toolRewardIds, 0, newToolRewardIds, 0, toolRewardIds.length);
        // This local count hides the inherited slot count field for the rest of the method.
        int count = 0;
        for (i = 0; i < monster.toolDropIds.length; ++i) {
            // Drop rates work as percentages compared against randomInt(0, 99); an entry hits when
            // the roll is below its rate.
            if (MathUtil.randomInt(0, 99) < monster.toolDropRates[i]) {
                // 把掉落id放在newToolRewardIds中添加
                newToolRewardIds[toolRewardIds.length + count] = monster.toolDropIds[i];
                ++ count;

                // A hit on an entry with rate 100 ends the loop, so drops listed after it are not
                // rolled.
                if (monster.toolDropRates[i] == 100) break;
            }
        }

        // 重新申请空间
        // 将所有该敌方掉落的物品加入
        int oldLength = toolRewardIds.length;
        toolRewardIds = null;
        // Exact-length replacement. Example: with 2 earlier rewards and 3 drop entries of which 1
        // hits, the temporary array has length 5 and the copy keeps the first 3 entries.
        toolRewardIds = new int[oldLength + count];
        // 复制放入的newToolRewardIds
        MathUtil.copy(newToolRewardIds, 0, toolRewardIds, 0, toolRewardIds.length);

        // 统计第二类掉落
        int[] newItemRewardIds = new int[itemRewardIds.length + monster.itemDropIds.length];
        // 将原有的放入newItemRewardIds
        MathUtil.copy(itemRewardIds, 0, newItemRewardIds, 0, itemRewardIds.length);
        count = 0;
        for (i = 0; i < monster.itemDropIds.length; ++i) {
            // 0x63 is 99, the same roll range as the tool drops.
            if (MathUtil.randomInt(0, 0x63) < monster.itemDropRates[i]) {
                newItemRewardIds[itemRewardIds.length + count] = monster.itemDropIds[i];
                ++ count;

                // Same rule as the first list: a rate of 100 stops the rolls for the remaining
                // itemDropIds entries.
                if (monster.itemDropRates[i] == 100) break;
            }
        }

        // 同上 重新申请空间
        oldLength = itemRewardIds.length;
        itemRewardIds = null;
        itemRewardIds = new int[oldLength + count];
        MathUtil.copy(newItemRewardIds, 0, itemRewardIds, 0, itemRewardIds.length);

        // 经验奖励按等级差修正
        int partyExp = MathUtil.clamp(
                monster.monsterRank + monster.monsterRank * (monster.level - level) * 20 / 100,
                0,
                monster.monsterRank * 1);
        // 添加经验
        exp += partyExp * GameMain.upgradeLevelB;

        // 经验分配
        for (i = 0; i < activeCount; ++i) {
            Hero hero = (Hero)units[i];
            if (hero.statusAffected) {
                int lvDiff = monster.level - hero.level;
                int heroExp = monster.expReward;
                // The level bonus is added only when expReward*lvDiff*10 is at least 100, and the
                // clamp below then caps heroExp at expReward. Example: expReward 40 and lvDiff 2
                // give 48, which is clamped to 40.
                if (monster.expReward * lvDiff * 10 >= 100)
                    heroExp = monster.expReward + (monster.expReward * lvDiff * 10) / 100;
                if (monster.expReward <= 0) heroExp = 1;

                heroExp = MathUtil.clamp(
                        heroExp,
                        0,
                        monster.expReward * 1);
                // Integer division splits the share: if upgradeLevel is 2, a heroExp of 40 across
                // 3 active heroes adds 80/3 = 26 to each.
                hero.actionCounter += heroExp * GameMain.upgradeLevel / activeCount;
            } else hero.actionCounter = 0;
        }
    }

    /**
     * Removes the whole stack at index regardless of its count; index must be a valid position in
     * the current arrays.
     */
    public void removeItemAt(int index) {
        for (int i = index; i < itemIds.length - 1; ++i) {
            itemIds[i] = itemIds[i + 1];
            itemCounts[i] = itemCounts[i + 1];
        }
        short[] newIds = new short[itemIds.length - 1];
        MathUtil.copy(itemIds, 0, newIds, 0, newIds.length);
        itemIds = null;
        itemIds = newIds;

        short[] newCounts = new short[newIds.length];
        MathUtil.copy(itemCounts, 0, newCounts, 0, newCounts.length);
        itemCounts = null;
        itemCounts = newCounts;
    }

    /**
     * A value of 1 unlocks handbook entry id; an entry already unlocked is not added again.
     */
    public void setValue(int id, int value) {
        if (value != 1 || MathUtil.containsShort(id, unlockedIds)) return;
        // The list grows by one, with the new id appended at the end.
        short[] newIds = new short[unlockedIds.length + 1];
        MathUtil.copy(unlockedIds, 0, newIds, 0, unlockedIds.length);
        newIds[unlockedIds.length] = (short)id;
        unlockedIds = newIds;
    }

    /**
     * Adds a single unit of the item through addItem, so the MAX_COUNT clamp still applies.
     */
    public void addOne(int itemToBuy) {
        addItem(itemToBuy, 1);
    }

    /**
     * If cost is more than gold, gold is left unchanged, a scrolling message that includes cost is
     * shown, and Ui.purchaseItem(4) is called. Whatever that call returns, this method returns
     * false.
     */
    public boolean spendGold(int cost) {
        boolean acceptable = true;

        if (cost <= gold)
            gold -= cost;
        else {
            Ui.showScrollText("\u91d1\u94b1\u4e0d\u591f" + cost + "\u94f6", 3, 15, true);
            acceptable = !Ui.purchaseItem(4) ? false : false;
        }

        return acceptable;
    }

    @Override
    public Object clone() {
        // Calling the constructor here also points me at the copy.
        Inventory copy = new Inventory();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Duplicate ids are ignored. The caller must keep activeCount below the length of units, which
     * is BASE_COUNT (4) from the constructor.
     */
    public void addActive(short heroId) {
        // 已存在
        for (int i = 0; i < activeCount; ++i) {
            if (activeIds[i] == heroId) return;
        }

        // The hero goes at index activeCount before the increment, so activeCount must be below 4
        // on entry.
        units[activeCount] = Hero.heroes[heroId];
        ++ activeCount;

        // 更改激活id数组
        short[] newIds = new short[activeCount];
        MathUtil.copy(activeIds, 0, newIds, 0, activeCount - 1);
        newIds[activeCount - 1] = heroId;
        activeIds = null;
        activeIds = newIds;
        // 刷新激活角色
        for (int i = 0; i < activeIds.length; ++i) {
            units[i] = Hero.heroes[activeIds[i]];
        }

        // 符合条件时放入槽末尾
        if (Hero.heroes[heroId].hasPromotion) {
            setActive(count, heroId);
        }
    }

    @Override
    public void onEnter(Combatant from) {
    }

    /**
     * Removes only the first matching id. count drops only for members with hasPromotion,
     * which mirrors addActive.
     */
    public void removeActive(short heroId) {
        for (int i = 0; i < activeCount; ++i){
            if (activeIds[i] != heroId) continue;

            // 激活数减少之
            --activeCount;
            // 减少槽数量
            if (((Hero)units[i]).hasPromotion) --count;
            // 不是首发
            ((Hero)units[i]).isLeader = false;

            // 右边元素往左移
            for (int k = i; k < activeCount; ++k) {
                // Shifts activeIds left over the removed entry before it is trimmed to
                // activeCount; units from index activeCount onward keep their old references.
                activeIds[k] = activeIds[k + 1];
            }

            // 更改激活id数组
            short[] newIds = new short[activeCount];
            MathUtil.copy(activeIds, 0, newIds, 0, activeCount);
            activeIds = newIds;

            // 刷新激活角色
            for (int k = 0; k < activeIds.length; ++k) {
                units[k] = Hero.heroes[activeIds[k]];
            }
            break;
        }
    }

    // 删除一个道具 不限类型
    public void removeTool(short id) {
        // Type -1 lets reduceTool take one from the first stack with this id, whatever its type.
        reduceTool(id, (short)-1, 1);
    }

    /**
     * mainKinds must be non-null, since its length is read. A subType of -1 matches any stored
     * type. A tool whose kind appears twice in mainKinds is added twice.
     */
    public Frame[] findTools(int[] mainKinds, int subType) {
        Vector v = new Vector();
        Frame f;

        for (int i = 0; i < toolIds.length; ++i) {
            f = FrameDataLoader.loadFrame(0, toolIds[i]);
            // The stored stack type replaces the type that loadFrame gave the frame, so filtering
            // and callers see the held type.
            f.type = (byte)toolTypes[i];
            f.count = toolCounts[i];
            for (int j = 0; j < mainKinds.length; ++j) {
                if (mainKinds[j] == f.kind) {
                    if (subType == -1 || subType == f.type)
                        v.addElement(f);
                }
            }
        }

        Frame[] fs = new Frame[v.size()];
        for (int i = 0; i < fs.length; ++i) {
            fs[i] = (Frame)v.elementAt(i);
        }

        return fs;
    }

    /**
     * Reads the layout written by save, in the same order: item pairs, tool triples, gold, the two
     * counts, active ids, per-hero data for every entry of Hero.heroes, then the unlocked
     * handbook ids.
     */
    public void read(DataInputStream in) throws IOException {
        // 读物品
        short cnt = in.readShort();
        itemIds = new short[cnt];
        itemCounts = new short[cnt];

        for (int i = 0; i < itemIds.length; ++i) {
            itemIds[i] = in.readShort();
            itemCounts[i] = in.readShort();
        }

        // 读道具
        cnt = in.readShort();
        toolIds = new short[cnt];
        toolCounts = new short[cnt];
        toolTypes = new short[cnt];
        for (int i = 0; i < toolIds.length; ++i) {
            toolIds[i] = in.readShort();
            toolCounts[i] = in.readShort();
            toolTypes[i] = in.readShort();
        }

        // 读金钱
        gold = in.readInt();
        // Signed bytes, matching what save writes with writeByte.
        activeCount = in.readByte();
        count = in.readByte();

        // count never exceeds activeCount after loading.
        count = count < activeCount ? count : activeCount;
        activeIds = new short[activeCount];
        for (int i = 0; i < activeCount; ++i) {
            activeIds[i] = in.readByte();
            // activeCount must not be more than 4, the length of units.
            units[i] = Hero.heroes[activeIds[i]];
        }

        // 读每个角色的数据
        for (int i = 0; i < Hero.heroes.length; ++i)
            Hero.heroes[i].loadState(in);

        // 读已解封的图志
        unlockedIds = new short[in.readShort()];
        for (int i = 0; i < unlockedIds.length; ++i)
            unlockedIds[i] = in.readShort();
    }

    /**
     * The i-- after removeAt re-checks the entry that moved into i. Example: units A(off), B(off),
     * C(on) removes A, then B, then keeps C at index 0.
     */
    public void removeInactive() {
        for (int i = 0; i < count; ++i) {
            // 移除未标记的角色
            if (!units[i].statusAffected) removeAt(i--);
        }
    }

    @Override
    public void reset() {
        // Clears pending rewards and experience, then recomputes the party level from the current
        // units.
        toolRewardIds = new int[0];
        itemRewardIds = new int[0];
        exp = 0;
        computeLevel();
    }

    // 计算当前队伍等级
    public void computeLevel() {
        // Example: unit levels 5, 6 and 8 with count 3 give 19/3 = 6, and with levelBonus 1 the
        // result is 7.
        level = 0;
        for (int i = 0; i < count; ++i)
            level += units[i].level;
        // count must be nonzero, because integer division by zero throws. The average is
        // truncated before levelBonus is added.
        level /= count;
        level += levelBonus;
    }

    /**
     * Takes hero ids 1, 2 and 3 out of the active party, sets gold to 0, clears the unlocked ids,
     * and copies the starting snapshots saved by load into fresh arrays. Before load runs, those
     * snapshots are empty.
     */
    public void restore() {
        removeActive((short)1);
        removeActive((short)2);
        removeActive((short)3);
        gold = 0;
        unlockedIds = new short[0];
        itemIds = new short[savedItemIds.length];
        MathUtil.copy(savedItemIds, 0, itemIds, 0, savedItemIds.length);
        itemCounts = new short[savedItemCounts.length];
        MathUtil.copy(savedItemCounts, 0, itemCounts, 0, savedItemCounts.length);
        toolIds = new short[savedToolIds.length];
        MathUtil.copy(savedToolIds, 0, toolIds, 0, savedToolIds.length);
        toolCounts = new short[savedToolCounts.length];
        MathUtil.copy(savedToolCounts, 0, toolCounts, 0, savedToolCounts.length);
        toolTypes = new short[savedToolTypes.length];
        MathUtil.copy(savedToolTypes, 0, toolTypes, 0, savedToolTypes.length);
    }

    /**
     * kind 0 takes cnt from the first tool stack with this id whatever its type, the same as
     * reduceTool(item, -1, cnt); kind 1 does the same for items as removeItem. Any other kind does
     * nothing.
     */
    public void consume(int kind, int item, int cnt) {
        switch (kind) {
            // 道具
            case 0: {
                for (int i = 0; i < toolIds.length; ++i) {
                    if (item == toolIds[i]) {
                        // 数量减少cnt
                        toolCounts[i] -= cnt;
                        // 移除用完的道具 该索引后的都要向前
                        if (toolCounts[i] <= 0) {
                            for (int k = i; k < toolIds.length - 1; ++k) {
                                toolIds[k] = toolIds[k + 1];
                                toolTypes[k] = toolTypes[k + 1];
                                toolCounts[k] = toolCounts[k + 1];
                            }

                            // 为新数组分配空间
                            short[] newIds = new short[toolIds.length - 1];
                            short[] newCounts = new short[newIds.length];
                            short[] newTypes = new short[newIds.length];

                            // 复制内容
                            MathUtil.copy(toolCounts, 0, newCounts, 0, newCounts.length);
                            MathUtil.copy(toolIds, 0, newIds, 0, newIds.length);
                            MathUtil.copy(toolTypes, 0, newTypes, 0, newTypes.length);

                            toolIds = newIds;
                            toolCounts = newCounts;
                            toolTypes = newTypes;
                        }
                        break;
                    }
                }
            }
            break;

            // 物品
            case 1: {
                for (int i = 0; i < itemIds.length; ++i) {
                    if (item == itemIds[i]) {
                        // 数量减少cnt
                        itemCounts[i] -= cnt;
                        // 移除用完的道具 该索引后的都要向前
                        if (itemCounts[i] <= 0) {
                            for (int k = i; k < itemIds.length - 1; ++k) {
                                itemIds[k] = itemIds[k + 1];
                                itemCounts[k] = itemCounts[k + 1];
                            }

                            // 为新数组分配空间
                            short[] newIds = new short[itemIds.length - 1];
                            short[] newCounts = new short[newIds.length];

                            // 复制内容
                            MathUtil.copy(itemCounts, 0, newCounts, 0, newCounts.length);
                            MathUtil.copy(itemIds, 0, newIds, 0, newIds.length);

                            itemCounts = newCounts;
                            itemIds = newIds;
                        }
                        break;
                    }
                }
            }
            break;
        }
    }
}
