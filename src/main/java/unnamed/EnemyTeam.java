/*
 * Holds an enemy party as a Monster array of maxEnemies slots plus a live count, built either
 * blank or from a stage record in the EnemyTeam.bin resource. The removal methods compact the
 * array by shifting later units left and match units by reference, not equality. Only
 * removeIfPresent also rebuilds the battle scene's unit list. clone and copyFrom give a team with
 * its own Monster copies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.enhance.MIDPHelper;

/**
 * Enemy party that keeps units in a fixed array of maxEnemies slots; only the first count
 * entries are live.
 */
public class EnemyTeam extends BaseData
{
    public static final int maxEnemies    = 5;
    public static final int maxTeamSize   = 20;
    public static final int maxSlots      = 20;
    public static final int slotFirst     = 0;
    public static final int slotSecond    = 1;
    public static final int slotThird     = 2;
    public static final int[] positionOffsets = {0, 0, 5, 5, 10, 10, 15, 15, 20, 20};
    private static byte[] scratchBytes    = null;
    public static short[][] emptyShortGrid

        ;

    public EnemyTeam()
    {
        units = new Monster[maxEnemies];

        for (int i = 0; i < units.length; i++)
        {
            units[i] = new Monster();
        }
    }

    /**
     * Reads the record found GameMain.mapOffsets[stage] bytes into the resource: an id, a count,
     * then count shorts into activeIds. The units array still gets maxEnemies blank Monsters
     * whatever count says. An IOException ends reading silently and leaves the fields read so far.
     */
    public EnemyTeam(int stage)
    {
        DataInputStream stream = new DataInputStream(MIDPHelper.getResourceAsStream("/EnemyTeam.bin".getClass(), "/EnemyTeam.bin"));

        try
        {
            stream.skip(GameMain.mapOffsets[stage]);
            id = stream.readShort();
            count = stream.readShort();
            activeIds = new short[count];

            for (int j = 0; j < count; j++)
            {
                activeIds[j] = stream.readShort();
            }

            units = new Monster[maxEnemies];

            for (int k = 0; k < units.length; k++)
            {
                units[k] = new Monster();
            }

            stream.close();
        }
        catch (IOException e) {}
    }

    private void replaceUnit(Monster oldUnit, Monster newUnit)
    {
        for (int i = 0; i < count; i++)
        {
            if (oldUnit == units[i])
            {
                units[i] = newUnit;
                break;
            }
        }
    }

    /**
     * Appends at index count, so callers must keep count below units.length (5 from either
     * constructor), or the store throws ArrayIndexOutOfBoundsException.
     */
    public void addUnit(Monster unit)
    {
        units[count] = unit;
        count++;
    }

    /**
     * Deep-copies the first count units and lines them up in one column 30 apart: unit 2 gets
     * y = 2*30 + 20 = 80.
     */
    @Override
    public void copyFrom(BaseData other)
    {
        super.copyFrom(other);

        for (int i = 0; i < count; i++)
        {
            units[i] = (Monster)other.units[i].clone();
            units[i].posX = 20;
            units[i].posY = (short)(i * 30 + 20);
        }
    }

    /**
     * Shifts later entries left by one without clearing the old last slot. With count 3 holding
     * A,B,C, removeAt(0) leaves B,C,C with count 2. index must be below count, because count drops
     * regardless.
     */
    @Override
    public void removeAt(int index)
    {
        for (int i = index; i < count - 1; i++)
        {
            units[i] = units[i + 1];
        }

        count--;
    }

    public void removeUnit(Monster unit)
    {
        for (int i = 0; i < count; i++)
        {
            if (unit == units[i])
            {
                removeAt(i);
                break;
            }
        }
    }

    @Override
    public Object clone()
    {
        // The fresh team's maxEnemies blank slots give copyFrom room for the clones, and slots
        // past count stay blank Monsters.
        EnemyTeam copy = new EnemyTeam();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Scans the live units only, so a stale reference past count is not taken for a unit. Unlike
     * removeAt, it nulls the vacated slot and rebuilds the battle unit list.
     */
    @Override
    public void removeIfPresent(Combatant target)
    {
        int index = -1;

        // There is no break, so if the same reference sits in two slots the later one is removed.
        for (int i = 0; i < count; i++)
        {
            if (units[i] == target)
            {
                index = i;
            }
        }

        if (index != -1)
        {
            for (int j = index; j < count - 1; j++)
            {
                units[j] = units[j + 1];
            }

            units[count - 1] = null;
            count--;
            BattleScene.instance.buildUnitList();
        }
    }

    public void onEnter() {}

    /**
     * Removes only the first unit whose statusAffected is false, one per call. Flags
     * true,false,false drop the second unit and leave the third. As in removeAt, the vacated last
     * slot keeps its old reference.
     */
    public void removeInactive()
    {
        int j = -1;

        for (int i = 0; i < count; i++)
        {
            if (!units[i].statusAffected)
            {
                j = i;
                break;
            }
        }

        if (j != -1)
        {
            for (int k = j; k < count - 1; k++)
            {
                units[k] = units[k + 1];
            }

            count--;
        }
    }

    static
    {
        // Both dimensions are zero, so the grid is a short[0][0] with no rows.
        int[] dims = {0, 0};
        emptyShortGrid = (short[][])Array.newInstance(short.class, dims);
    }
}
