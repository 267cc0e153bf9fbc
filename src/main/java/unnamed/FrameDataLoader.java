/*
 * Reads binary record files into eight parallel static tables, one entry per record, keeps up to
 * three loaded tables at once as sets 0, 1 and 2, and turns a chosen record into a Frame.
 * loadFrameData allocates fresh working tables, fills them record by record through readRecord,
 * and files them under the set named by its variant argument. loadFrame points the current-record
 * fields at one record of a set, and buildFrame maps those fields onto Frame fields by fixed
 * positions chosen by set and the record's leading kind byte. A set must be loaded before frames
 * are taken from it, and every loadFrame call overwrites the shared current-record fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

public class FrameDataLoader
{
    public static FrameDataLoader instance;
    public static final int layoutPrimary = 0;
    public static final int layoutSecondary = 1;
    public static final int layoutTertiary = 2;
    public static final int variantOne = 1;
    public static final int variantTwo = 2;
    public static final int kindNone = 0;
    public static final int kindSingle = 1;
    public static final int stateIdle = 0;
    public static final int stateWalk = 1;
    public static final int stateJump = 2;
    public static final int stateAttack = 3;
    public static final int stateHurt = 4;
    public static final int stateDefeat = 5;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeZero = 0;
    public static final int slotZero = 0;
    public static final int slotZeroAlt = 0;
    public static final int slotOne = 1;
    public static final int slotTwo = 2;
    public static final int slotThree = 3;
    public static final int slotFour = 4;
    public static final int pairZero = 0;
    public static final int pairOne = 1;
    public static final int pairTwo = 2;
    public static final int groupZero = 0;
    /**
     * Current-record fields: loadFrame points them at one record's rows and buildFrame reads them
     * back, so they hold the record picked by the latest loadFrame call.
     */
    public static short[] shortValues = null;
    public static int[] intValues = null;
    public static boolean[] boolValues = null;
    public static short[][] shortGroups = null;
    public static byte[] byteValues = null;
    public static String[] stringValues = null;
    public static byte[][] byteGroups = null;
    public static byte[] extraBytes = null;
    public static int totalCount = 0;
    public static short[][] secondaryShortRows = null;
    public static int[][] secondaryIntRows = null;
    public static boolean[][] secondaryBoolRows = null;
    public static short[][][] secondaryShortCubes = null;
    public static byte[][] secondaryByteRows = null;
    public static String[][] secondaryStringRows = null;
    public static byte[][][] secondaryByteCubes = null;
    public static byte[][] secondaryExtraByteRows = null;
    public static int setCount = 0;
    public static short[][] primaryShortRows = null;
    public static int[][] primaryIntRows = null;
    public static boolean[][] primaryBoolRows = null;
    public static short[][][] primaryShortCubes = null;
    public static byte[][] primaryByteRows = null;
    public static String[][] primaryStringRows = null;
    public static byte[][][] primaryByteCubes = null;
    public static byte[][] primaryExtraByteRows = null;
    public static int tertiaryCount = 0;
    public static short[][] tertiaryShortRows = null;
    public static int[][] tertiaryIntRows = null;
    public static boolean[][] tertiaryBoolRows = null;
    public static short[][][] tertiaryShortCubes = null;
    public static byte[][] tertiaryByteRows = null;
    public static String[][] tertiaryStringRows = null;
    public static byte[][][] tertiaryByteCubes = null;
    public static byte[][] tertiaryExtraByteRows = null;
    public static String[][] tertiaryStrings = null;
    public static byte[] baseBytes = null;
    /**
     * Working tables indexed by record number, replaced wholesale by each allocateTables call;
     * selectTableSet keeps these references under a set name.
     */
    public static short[][] shortRows = null;
    public static int[][] intRows = null;
    public static boolean[][] boolRows = null;
    public static short[][][] shortCubes = null;
    public static byte[][] byteRows = null;
    public static String[][] stringRows = null;
    public static byte[][][] byteCubes = null;
    public static byte[][] extraByteRows = null;
    /**
     * Count of slots in a byte row beyond its listed bytes; the first of them always holds the
     * kind header at index 0.
     */
    private static int extraLength = 0;

    /**
     * Reads one record in stream order: kind byte, name, description and short header, then
     * length-prefixed lists of bytes, shorts, ints, booleans and strings, then a list of byte
     * groups, a list of short groups and the extra bytes, plus two final bytes for variant 2.
     * Every length prefix is a signed byte, so a list holds at most 127 entries. A prefix byte of
     * 128 or more reads as negative, and the allocation throws NegativeArraySizeException. The
     * headers read first are stored at the front of their rows once those rows exist.
     */
    private static void readRecord(int index, DataInputStream stream, int variant) throws IOException
    {
        int j = 0;
        byte byteHeader = stream.readByte();
        String nameText = stream.readUTF();
        String descText = stream.readUTF();
        short shortHeader = stream.readShort();

        // variant 2 records reserve two extra trailing bytes, read at the end
        if (variant == 2)
        {
            extraLength = 3;
        }
        else
        {
            extraLength = 1;
        }

        byte byteCount = stream.readByte();
        // Example: 4 listed bytes with variant 2 give a row of length 7, with the header at 0, the
        // list at 1..4 and the trailing bytes at 5 and 6. Other variants give length 5.
        byteRows[index] = new byte[extraLength + byteCount];

        for (int i = 1; i <= byteCount; i++)
        {
            byteRows[index][i] = stream.readByte();
        }

        byteRows[index][0] = byteHeader;
        // The extra short slot holds shortHeader at index 0, which buildFrame returns as the frame
        // id, so listed shorts start at index 1.
        shortRows[index] = new short[stream.readByte() + 1];

        for (int i = 1; i < shortRows[index].length; i++)
        {
            shortRows[index][i] = stream.readShort();
        }

        shortRows[index][0] = shortHeader;
        intRows[index] = new int[stream.readByte()];

        for (int i = 0; i < intRows[index].length; i++)
        {
            intRows[index][i] = stream.readInt();
        }

        boolRows[index] = new boolean[stream.readByte()];

        for (int i = 0; i < boolRows[index].length; i++)
        {
            boolRows[index][i] = stream.readBoolean();
        }

        // Two extra slots keep name and description at 0 and 1, so listed strings start at index
        // 2, where buildFrame reads them.
        stringRows[index] = new String[stream.readByte() + 2];

        for (int i = 2; i < stringRows[index].length; i++)
        {
            stringRows[index][i] = stream.readUTF();
        }

        stringRows[index][0] = nameText;
        stringRows[index][1] = descText;
        // Each group has its own signed-byte length, so the rows in byteCubes and shortCubes can
        // differ in length.
        byteCubes[index] = new byte[stream.readByte()][];

        for (int i = 0; i < byteCubes[index].length; i++)
        {
            byteCubes[index][i] = new byte[stream.readByte()];

            for (int k = 0; k < byteCubes[index][i].length; k++)
            {
                byteCubes[index][i][k] = stream.readByte();
            }
        }

        shortCubes[index] = new short[stream.readByte()][];

        for (int i = 0; i < shortCubes[index].length; i++)
        {
            shortCubes[index][i] = new short[stream.readByte()];

            for (int k = 0; k < shortCubes[index][i].length; k++)
            {
                shortCubes[index][i][k] = stream.readShort();
            }
        }

        extraByteRows[index] = new byte[stream.readByte()];

        for (j = 0; j < extraByteRows[index].length; j++)
        {
            extraByteRows[index][j] = stream.readByte();
        }

        // These come last because they follow the extra-byte list in the stream. They fill the two
        // slots reserved past the listed bytes, which buildFrame reads as hpPercent and hpFlat for
        // set 2.
        if (variant == 2)
        {
            byteRows[index][byteRows[index].length - 2] = stream.readByte();
            byteRows[index][byteRows[index].length - 1] = stream.readByte();
        }
    }

    /**
     * Builds one Frame per index in order, so the result has indices.length entries and is empty
     * for an empty array. Each index goes through loadFrame, which leaves the current-record
     * fields on the last index.
     */
    public static Frame[] buildFrames(int set, short[] indices)
    {
        Frame[] frames = new Frame[indices.length];

        for (int j = 0; j < indices.length; j++)
        {
            frames[j] = loadFrame(set, indices[j]);
        }

        return frames;
    }

    /**
     * Stores references, not copies, under the set. Earlier sets stay intact only because
     * allocateTables makes new outer arrays on every load. A set outside 0 to 2 keeps nothing, and
     * loadFrame has no case for such a set either.
     */
    public static void selectTableSet(int set)
    {
        switch (set)
        {
            case 0:
                primaryShortRows = shortRows;
                primaryIntRows = intRows;
                primaryBoolRows = boolRows;
                primaryShortCubes = shortCubes;
                primaryByteRows = byteRows;
                primaryStringRows = stringRows;
                primaryByteCubes = byteCubes;
                primaryExtraByteRows = extraByteRows;
                break;

            case 1:
                secondaryShortRows = shortRows;
                secondaryIntRows = intRows;
                secondaryBoolRows = boolRows;
                secondaryShortCubes = shortCubes;
                secondaryByteRows = byteRows;
                secondaryStringRows = stringRows;
                secondaryByteCubes = byteCubes;
                secondaryExtraByteRows = extraByteRows;
                break;

            case 2:
                tertiaryShortRows = shortRows;
                tertiaryIntRows = intRows;
                tertiaryBoolRows = boolRows;
                tertiaryShortCubes = shortCubes;
                tertiaryByteRows = byteRows;
                tertiaryStringRows = stringRows;
                tertiaryByteCubes = byteCubes;
                tertiaryExtraByteRows = extraByteRows;
        }
    }
    
    /**
     * Gives each working table count empty rows for readRecord to fill. A count of zero yields
     * empty tables. A negative count, read from a signed short, throws NegativeArraySizeException,
     * which loadFrameData does not catch.
     */
    public static void allocateTables(int count)
    {
        byteRows = new byte[count][];
            shortRows = new short[count][];
            intRows = new int[count][];
            boolRows = new boolean[count][];
            shortCubes = new short[count][][];
            extraByteRows = new byte[count][];
            stringRows = new String[count][];
            byteCubes = new byte[count][][];
    }

    /**
     * The file starts with a record count, followed by that many records in readRecord's layout;
     * variant picks both the record format and the set that receives the tables. An IOException
     * mid-file is swallowed after the working tables have already been replaced. selectTableSet is
     * then skipped, so the target set keeps whatever it held before.
     */
    public static void loadFrameData(String path, int variant)
    {
        DataInputStream stream = new DataInputStream(MIDPHelper.getResourceAsStream(path.getClass(), path));

        try
        {
            short count = stream.readShort();
            allocateTables(count);

            for (int j = 0; j < count; j++)
            {
                readRecord(j, stream, variant);
            }

            selectTableSet(variant);
        }
        catch (IOException e) {}
    }

    /**
     * set must be 0, 1 or 2 and already loaded, or the set's tables are null and the lookup throws
     * NullPointerException; index must be below that set's record count. byteValues[0] is the kind
     * byte read first in the record, and it chooses the layout in buildFrame.
     */
    public static Frame loadFrame(int set, int index)
    {
        switch (set)
        {
            case 0:
                shortValues = primaryShortRows[index];
                intValues = primaryIntRows[index];
                boolValues = primaryBoolRows[index];
                shortGroups = primaryShortCubes[index];
                byteValues = primaryByteRows[index];
                stringValues = primaryStringRows[index];
                byteGroups = primaryByteCubes[index];
                extraBytes = primaryExtraByteRows[index];
                break;

            case 1:
                shortValues = secondaryShortRows[index];
                intValues = secondaryIntRows[index];
                boolValues = secondaryBoolRows[index];
                shortGroups = secondaryShortCubes[index];
                byteValues = secondaryByteRows[index];
                stringValues = secondaryStringRows[index];
                byteGroups = secondaryByteCubes[index];
                extraBytes = secondaryExtraByteRows[index];
                break;

            case 2:
                shortValues = tertiaryShortRows[index];
                intValues = tertiaryIntRows[index];
                boolValues = tertiaryBoolRows[index];
                shortGroups = tertiaryShortCubes[index];
                byteValues = tertiaryByteRows[index];
                stringValues = tertiaryStringRows[index];
                byteGroups = tertiaryByteCubes[index];
                extraBytes = tertiaryExtraByteRows[index];
        }

        return buildFrame(set, byteValues[0]);
    }

    /**
     * Reads only the current-record fields set by loadFrame, so calling it directly builds from
     * whichever record was loaded last. Index 0 of the byte and short rows and indices 0 and 1 of
     * the string row hold headers. Per-kind fields therefore start at index 1 in bytes and shorts,
     * 2 in strings and 0 in extra bytes, and int rows are never read. A kind with no case still
     * gets the header fields set at the end.
     */
    public static Frame buildFrame(int set, int variant)
    {
        Frame frame = new Frame();

        switch (set)
        {
            case 0:
                switch (variant)
                {
                    // Needs at least 2 listed bytes, 5 listed shorts, one short group, one listed
                    // string and 5 extra bytes; a shorter row throws
                    // ArrayIndexOutOfBoundsException.
                    case 0:
                        frame.statusEffect = byteValues[1];
                        frame.byte2 = byteValues[2];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.minAttackBonus = shortValues[3];
                        frame.maxAttackBonus = shortValues[4];
                        frame.skillGridValue = shortValues[5];
                        frame.shortGroup0 = shortGroups[0];
                        frame.string2 = stringValues[2];
                        frame.exclusiveHeroId = extraBytes[0];
                        frame.belongsToHeroId = extraBytes[1];
                        frame.type = extraBytes[2];
                        frame.requiredLevel = extraBytes[3];
                        frame.requiredGender = extraBytes[4];
                        break;

                    // Needs 1 listed byte, 4 listed shorts, 2 short groups and 4 extra bytes;
                    // belongsToHeroId comes first among the extra bytes here, not second as in
                    // kind 0.
                    case 1:
                        frame.byte2 = byteValues[1];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.defenseBonus = shortValues[3];
                        frame.resistanceBonus = shortValues[4];
                        frame.skillGridDeltas = shortGroups[0];
                        frame.resistDeltas = shortGroups[1];
                        frame.belongsToHeroId = extraBytes[0];
                        frame.type = extraBytes[1];
                        frame.requiredLevel = extraBytes[2];
                        frame.requiredGender = extraBytes[3];
                        break;

                    // Needs 12 listed shorts and 3 extra bytes; requiredLevel comes before type in
                    // the extra bytes, the reverse of kinds 0 and 1.
                    case 2:
                        frame.byte2 = byteValues[1];
                        frame.byte2Alt = byteValues[2];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.minAttackBonus = shortValues[3];
                        frame.maxAttackBonus = shortValues[4];
                        frame.defenseBonus = shortValues[5];
                        frame.maxHpBonus = shortValues[6];
                        frame.maxEnergyBonus = shortValues[7];
                        frame.critRateBonus = shortValues[8];
                        frame.evadeLimitBonus = shortValues[9];
                        frame.hitChanceBonus = shortValues[10];
                        frame.short11 = shortValues[11];
                        frame.resistanceBonus = shortValues[12];
                        frame.skillGridDeltas = shortGroups[0];
                        frame.resistDeltas = shortGroups[1];
                        frame.string2Alt = stringValues[2];
                        frame.requiredLevel = extraBytes[0];
                        frame.type = extraBytes[1];
                        frame.requiredGender = extraBytes[2];
                }

                break;

            // Every set 1 kind reads buyPrice and sellPrice from shorts 1 and 2, so each set 1
            // record needs at least 2 listed shorts.
            case 1:
                switch (variant)
                {
                    case 0:
                        frame.targetScope = byteValues[1];
                        frame.hpRestorePercent = byteValues[2];
                        frame.energyRestorePercent = byteValues[3];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.hpRestore = shortValues[3];
                        frame.energyRestore = shortValues[4];
                        frame.endsTurn = boolValues[0];
                        frame.revives = boolValues[1];
                        frame.targetCount = extraBytes[0];
                        break;

                    case 1:
                        frame.byte2 = byteValues[1];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.skillId = shortValues[3];
                        frame.targetCount = extraBytes[0];
                        frame.ownerId = extraBytes[1];
                        break;

                    // Reads 5 booleans, so the record needs at least 5 listed booleans; endsTurn
                    // sits at index 4 here but at index 0 in kind 0.
                    case 2:
                        frame.targetScope = byteValues[1];
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.curesFreeze = boolValues[0];
                        frame.curesBurn = boolValues[1];
                        frame.curesConfusion = boolValues[2];
                        frame.escapes = boolValues[3];
                        frame.endsTurn = boolValues[4];
                        frame.targetCount = extraBytes[0];
                        break;

                    case 3:
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.boolQ0 = boolValues[0];
                        frame.string2B = stringValues[2];
                        frame.subKind = extraBytes[0];
                        break;

                    // Needs 6 listed shorts and one listed string; it reads no booleans or extra
                    // bytes, so those lists may be empty.
                    case 4:
                        frame.buyPrice = shortValues[1];
                        frame.sellPrice = shortValues[2];
                        frame.rangeY = shortValues[3];
                        frame.minDamage = shortValues[4];
                        frame.maxDamage = shortValues[5];
                        frame.rangeX = shortValues[6];
                        frame.path = stringValues[2];
                }

                break;

            // Set 2 is filled by loadFrameData with variant 2, whose records carry the two
            // trailing bytes read after this switch.
            case 2:
                switch (variant)
                {
                    // Needs 6 listed bytes, 7 listed shorts, 5 booleans, 2 listed strings and 9
                    // extra bytes.
                    case 0:
                        frame.animType = byteValues[1];
                        frame.animPhase = byteValues[2];
                        frame.bannerIndex = byteValues[3];
                        frame.targetScope = byteValues[4];
                        frame.statusEffect = byteValues[5];
                        frame.damageMode = byteValues[6];
                        frame.energyPercent = shortValues[1];
                        frame.energyFlat = shortValues[2];
                        frame.moralePercent = shortValues[3];
                        frame.damageRate = shortValues[4];
                        frame.damageBonus = shortValues[5];
                        frame.moraleFlat = shortValues[6];
                        frame.upgradeOfId = shortValues[7];
                        frame.backdropReset = boolValues[0];
                        frame.highlightSelf = boolValues[1];
                        frame.highlightTargets = boolValues[2];
                        frame.repositionAll = boolValues[3];
                        frame.unusedFlag = boolValues[4];
                        frame.string2C = stringValues[2];
                        frame.string3 = stringValues[3];
                        frame.targetCount = extraBytes[0];
                        frame.type = extraBytes[1];
                        frame.statusTurns = extraBytes[2];
                        frame.defenseRate = extraBytes[3];
                        frame.delayFrames = extraBytes[4];
                        frame.overlayKind = extraBytes[5];
                        frame.backdropMode = extraBytes[6];
                        frame.hitMode = extraBytes[7];
                        frame.hitVariant = extraBytes[8];
                        break;

                    // Needs 8 listed bytes, 8 listed shorts, 7 booleans, 2 listed strings and 7
                    // extra bytes.
                    case 1:
                        frame.healRate = byteValues[1];
                        frame.energyRate = byteValues[2];
                        frame.animType = byteValues[3];
                        frame.animPhase = byteValues[4];
                        frame.bannerIndex = byteValues[5];
                        frame.targetScope = byteValues[6];
                        frame.buffType = byteValues[7];
                        frame.buffRate = byteValues[8];
                        frame.healBonus = shortValues[1];
                        frame.energyBonus = shortValues[2];
                        frame.energyPercent = shortValues[3];
                        frame.energyFlat = shortValues[4];
                        frame.moralePercent = shortValues[5];
                        frame.buffBonus = shortValues[6];
                        frame.moraleFlat = shortValues[7];
                        frame.upgradeOfId = shortValues[8];
                        frame.revives = boolValues[0];
                        frame.captures = boolValues[1];
                        frame.backdropReset = boolValues[2];
                        frame.highlightSelf = boolValues[3];
                        frame.highlightTargets = boolValues[4];
                        frame.repositionAll = boolValues[5];
                        frame.unusedFlag = boolValues[6];
                        frame.string2C = stringValues[2];
                        frame.string3 = stringValues[3];
                        frame.targetCount = extraBytes[0];
                        frame.buffTurns = extraBytes[1];
                        frame.delayFrames = extraBytes[2];
                        frame.overlayKind = extraBytes[3];
                        frame.backdropMode = extraBytes[4];
                        frame.hitMode = extraBytes[5];
                        frame.hitVariant = extraBytes[6];
                        break;

                    // Needs 4 listed bytes, 10 listed shorts, 2 short groups, 2 listed strings and
                    // 2 extra bytes.
                    case 2:
                        frame.byteB1 = byteValues[1];
                        frame.byteC2 = byteValues[2];
                        frame.byteD3 = byteValues[3];
                        frame.byteE4 = byteValues[4];
                        frame.minAttackBonus = shortValues[1];
                        frame.maxAttackBonus = shortValues[2];
                        frame.defenseBonus = shortValues[3];
                        frame.maxHpBonus = shortValues[4];
                        frame.maxEnergyBonus = shortValues[5];
                        frame.short11 = shortValues[6];
                        frame.critRateBonus = shortValues[7];
                        frame.evadeLimitBonus = shortValues[8];
                        frame.hitChanceBonus = shortValues[9];
                        frame.upgradeOfId = shortValues[10];
                        frame.skillGridDeltas = shortGroups[0];
                        frame.resistDeltas = shortGroups[1];
                        frame.string2C = stringValues[2];
                        frame.string3 = stringValues[3];
                        frame.statusTurns = extraBytes[0];
                        frame.delayFrames = extraBytes[1];
                }

                // Indexed from the row's end, so they land on the two trailing bytes whatever the
                // kind. With 6 listed bytes the row has length 9, and these read indices 7 and 8,
                // past the listed ones at 1..6.
                frame.hpPercent = byteValues[byteValues.length - 2];
                frame.hpFlat = byteValues[byteValues.length - 1];
        }

        // Runs for every set and kind, including kinds with no case above, so each frame gets its
        // kind, name, description and id from the record headers.
        frame.kind = byteValues[0];
        frame.name = stringValues[0];
        frame.description = stringValues[1];
        frame.id = shortValues[0];
        return frame;
    }
}
