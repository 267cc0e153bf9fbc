package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Common base of the two sides of a battle, the party (Inventory) and an enemy team (EnemyTeam).
 * Only the first count entries of units are live; activeIds is the id list read by load.
 */
public class BaseData
{
    public int id;
    public Combatant[] units;
    public int count;
    public short[] activeIds;

    /**
     * Reads the team id, the number of members and their ids. An IOException is swallowed and
     * leaves the fields read so far.
     */
    public void load(DataInputStream stream)
    {
        try
        {
            id = stream.readShort();
            count = stream.readShort();
            // The array is made before the ids are read, so a stream that ends early leaves count
            // set and the unread ids as 0.
            activeIds = new short[count];

            for (int i = 0; i < count; i++)
            {
                activeIds[i] = stream.readShort();
            }
        }
        catch (IOException e) {}
    }

    /**
     * Copies id, count and the id list; the subclasses copy the units.
     */
    public void copyFrom(BaseData other)
    {
        id = other.id;
        count = other.count;
        // The id list is cloned so later changes to one team's list leave the other's alone; the
        // units stay shared until a subclass copies them.
        activeIds = other.activeIds == null ? null : (short[])other.activeIds.clone();
    }

    public void removeAt(int index)
    {
        // Shifts the later units down one place. The old last slot keeps a second reference but
        // lies past count and is never read. index must be below count, or count still drops with
        // nothing removed.
        for (int i = index; i < count - 1; i++)
        {
            units[i] = units[i + 1];
        }

        count--;
    }

    /**
     * Fallen members stay in the team; EnemyTeam takes its dead out.
     */
    public void removeIfPresent(Combatant unit) {}

    /**
     * Gives every live unit its battle sprites: the body from its own path, and copies of the
     * scene's effect and target-marker templates.
     */
    public void attachBattle(BattleScene scene)
    {
        for (int i = 0; i < count; i++)
        {
            // The leading slash makes the unit's path absolute in the resources.
            units[i].bodySprite = new Sprite("/" + units[i].path, 0, true);
            // Each unit gets its own copy so the units' effect animations run independently.
            units[i].effectSprite = scene.spellEffect.copy();
            units[i].weaponSprite = scene.statusEffect.copy();
        }
    }

    /**
     * Places unit i at positions[order[i]].
     */
    public void setFormation(short[][] positions, byte[] order)
    {
        for (int i = 0; i < count; i++)
        {
            // order needs at least count entries, and each must index a row of positions holding
            // two values. attachBattle has to run first, since the body sprite is moved too.
            units[i].posX = positions[order[i]][0];
            units[i].posY = positions[order[i]][1];
            units[i].bodySprite.posX = units[i].posX;
            units[i].bodySprite.posY = units[i].posY;
        }
    }

    public void resetAll()
    {
        // The team's own reset comes before each member's.
        reset();

        for (int i = 0; i < count; i++)
        {
            units[i].resetTurnState();
        }
    }

    public void reset() {}

    public void onEnter(Combatant unit) {}

    public void releaseSprites()
    {
        for (int i = 0; i < count; i++)
        {
            // After this, attachBattle must run again before setFormation.
            units[i].bodySprite = null;
            units[i].effectSprite = null;
            units[i].weaponSprite = null;
        }
    }

    /**
     * The live units, or with includeFallen every unit.
     */
    public Vector getUnits(boolean includeFallen)
    {
        Vector v = new Vector();

        for (int i = 0; i < count; i++)
        {
            if (includeFallen || units[i].statusAffected)
            {
                v.addElement(units[i]);
            }
        }

        return v;
    }

    /**
     * Lets the player choose among the units that may still act and are neither frozen nor
     * confused; null when there is none.
     */
    public Combatant pickActor(BattleScene scene)
    {
        Vector v = new Vector();

        for (int i = 0; i < count; i++)
        {
            // Frozen and confused units are left to pickReadyAlly and pickWaitingAlly.
            if (units[i].statusAffected && units[i].acted && !units[i].frozen && !units[i].confused)
            {
                v.addElement(units[i]);
            }
        }

        // With no candidate the choice is never shown.
        return v.size() == 0 ? null : scene.chooseTarget(v, 0, false);
    }

    public Combatant pickReadyAlly()
    {
        for (int i = 0; i < count; i++)
        {
            // First match in team order; a unit both frozen and confused is found here and by
            // pickWaitingAlly.
            if (units[i].statusAffected && units[i].acted && units[i].frozen)
            {
                return units[i];
            }
        }

        return null;
    }

    public Combatant pickWaitingAlly()
    {
        for (int i = 0; i < count; i++)
        {
            // First match in team order, as in pickReadyAlly.
            if (units[i].statusAffected && units[i].acted && units[i].confused)
            {
                return units[i];
            }
        }

        return null;
    }

    public Combatant pickEnemyActor()
    {
        for (int i = 0; i < count; i++)
        {
            // Frozen and confused units are not skipped here.
            if (units[i].statusAffected && units[i].acted)
            {
                return units[i];
            }
        }

        return null;
    }
}
