/*
 * A map entity that holds a position, a velocity, hitbox and hurtbox rectangles and a cursor into
 * a SpriteSheet's frame sequences, and runs per-tick behaviour for the hero, followers, patrolling
 * enemies, chests and wanderers. The Stage calls update to apply velocity and work out onScreen,
 * onTick to pick a behaviour from the flag bits, advanceFrame to step the animation, and draw with
 * the camera offset. Behaviours report back to the Stage by filling register1..register6 and
 * calling runTriggers with an event code. The static path, pathIndex, move*, mode and nextSlot
 * fields are shared by every instance. hitbox and hurtbox must be filled, by load or directly,
 * before any collision method runs, because the constructors leave them empty.
 */
package unnamed;

import com.app.display.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public class Sprite {
    // bits of flags
    public static final int FLAG_PARTY           = 32;
    /**
     * Bit 6 of flags. load also copies this bit into patrolling, and setFlag/getFlag index 6 reads
     * and writes patrolling instead of this bit.
     */
    public static final int FLAG_AUTO_HIDE       = 64;
    /**
     * Bit 7. load copies it into screenRelative, and setFlag/getFlag index 7 map to that field.
     */
    public static final int FLAG_SCREEN_RELATIVE = 128;
    /**
     * Bit 8. It enables trigger 9 at the end of a sequence in advanceFrame/retreatFrame, and the
     * sprite-to-sprite triggers 6 and 7 in checkInteractions.
     */
    public static final int FLAG_EVENTS          = 256;
    public static final int FLAG_BIT_9           = 512;
    /**
     * Bit 10. update tests it through getFlag(10) to steer to targetX/targetY, and clears it on
     * arrival.
     */
    public static final int FLAG_MOVE_TO_TARGET  = 1024;
    /**
     * onSpawn registers a sprite with this bit as scene.reserveSprite, which notifyHit then reuses
     * as a popup.
     */
    public static final int FLAG_EFFECT          = 2048;
    /**
     * onSpawn gives these sprites a patrol and fixed boxes, and onTick routes them to
     * updateAttack.
     */
    public static final int FLAG_PATROL_ENEMY    = 4096;
    /**
     * onTick runs updateWander for these, unless a patrol or chest bit is also set.
     */
    public static final int FLAG_WANDER          = 8192;
    /**
     * onSpawn assigns each chest a save-slot bit, and onTick routes it to openChest.
     */
    public static final int FLAG_CHEST           = 16384;
    /**
     * onTick sets active to whether the sprite's hitbox overlaps the hero's, ignoring variant.
     */
    public static final int FLAG_PROXIMITY       = 32768;
    public static final int IDLE = 0;
    public static final int WALK = 1;
    public static final int RUN  = 2;
    public static final int DIR_DOWN   = 0;
    public static final int DIR_LEFT   = 1;
    public static final int DIR_UP     = 2;
    public static final int DIR_RIGHT  = 3;
    /**
     * updatePlayerControl passes DIR_FOUR and DIR_ATTACK to setAnimState as the walk-up and
     * walk-down animation indices, not as directions.
     */
    public static final int DIR_FOUR   = 4;
    public static final int DIR_ATTACK = 5;
    public static final int DIR_HURT   = 6;
    public static final int ROLE_ONE         = 1;
    public static final int ROLE_TWO         = 2;
    /**
     * variant is compared against this value. useStairs sets variant to 8, resolveTerrainCollision
     * skips all terrain checks while it is 8, and updatePlayerControl then picks animations 8 to
     * 11 instead of 4 to 7.
     */
    public static final int DIR_DOWN_ALT     = 8;
    /**
     * Walk animation indices: 6 and 7 are left and right in the normal set, and 8, 9, 10 and 11
     * are up, down, left and right in the set used while variant is 8.
     */
    public static final int ANIM_SIX         = 6;
    public static final int ANIM_SEVEN       = 7;
    public static final int ANIM_EIGHT       = 8;
    public static final int ANIM_NINE        = 9;
    public static final int ANIM_TEN         = 10;
    public static final int ANIM_ELEVEN      = 11;

    // blocked-side bits used in resolveTerrainCollision
    private static final int BLOCKED_TOP    = 1;
    private static final int BLOCKED_BOTTOM = 2;
    private static final int BLOCKED_LEFT   = 4;
    /**
     * updateAttack compares waitTicks against the literal 200, which equals this value.
     */
    private static final int MAX_TICKS = 200;
    private static final int DIR_MASK = 8;
    public static final int STATE_SPECIAL = 2;
    public static final int KIND_THREE         = 3;
    public static final int KIND_ZERO          = 0;
    public static final int KIND_ONE           = 1;
    public static final int KIND_TWO           = 2;
    public static final int KIND_THREE_ALT     = 3;
    public static final int KIND_FOUR          = 4;
    public static final int KIND_FIVE          = 5;
    /**
     * Sent as register2, or register5 when this is the other sprite, with every trigger, next to
     * typeId and animIndex.
     */
    public short extraData;
    /**
     * Read as an unsigned byte in load, so it ranges from 0 to 255.
     */
    public short typeId;
    /**
     * World pixel position, or screen position while screenRelative is set. It is the origin for
     * the hitbox and hurtbox offsets.
     */
    public int   posX;
    public int   posY;
    /**
     * Position before the last velocity step in update. restorePosition returns to it, and
     * resolveTerrainCollision uses it to measure how far the sprite moved.
     */
    public int   prevX;
    public int   prevY;
    /**
     * copyFrom copies this reference instead of building a new sheet, so a sprite and its copies
     * draw from the same sheet.
     */
    public SpriteSheet sprite;
    /**
     * Row of sprite.sequences currently playing. Each entry in that row packs a tile number in
     * bits 0-9 and a duration in ticks in bits 10-15.
     */
    public int   animIndex;
    public int   prevAnimIndex;
    public int   frameIndex;
    /**
     * Tile number of the current frame, the low 10 bits of the current entry. It is passed to the
     * sheet's draw.
     */
    public int   tileFrame;
    /**
     * Ticks spent on the current frame. The frame advances once this reaches the entry's duration.
     */
    public int   frameTicks;
    public boolean looping;
    // true when the non-looping animation has played through to its end
    public boolean finished;
    public int   facing;
    /**
     * chooseDirection and resolveTerrainCollision set it to 0, 2, 4 or 6 from terrain codes, and
     * useStairs sets it to 8. Collisions that do not ignore variant require both sprites to have
     * equal values.
     */
    public int   variant;
    // bitmask of state flags (see FLAG_* constants)
    public int flags;
    public boolean mirrored;
    public boolean flipped;
    // false while the sprite is hidden
    public boolean active;
    /**
     * Set through setEnabled, which fires trigger 11 when the value turns false.
     */
    public boolean enabled;
    // true when the sprite is within the current camera viewport
    public boolean onScreen;
    /**
     * When set, advanceFrame disables the sprite at the end of its sequence. onSpawn sets it on
     * effect sprites so each popup shows once.
     */
    public boolean patrolling;
    public boolean screenRelative;
    /**
     * Pixels added to posX/posY on each update.
     */
    public int   velX;
    public int   velY;
    public int   speed;
    /**
     * Destination used only while flag bit 10 is set.
     */
    public int   targetX;
    public int   targetY;
    public Stage scene;
    // sprite being followed
    public Sprite parent;
    /**
     * Patrol rectangle set by setupPatrol. updateAttack clamps to it while hitboxShrunk is false,
     * and the pinned axis has equal min and max.
     */
    private int   minX;
    private int   minY;
    private int   maxX;
    private int   maxY;
    /**
     * Four shorts: left, top, right and bottom offsets from posX/posY. load converts the stored
     * width and height into right and bottom.
     */
    public short[] hitbox;
    // hurt/combat rectangle in local coordinates
    public short[] hurtbox;
    // custom parameters parsed from level data
    public short[] params;
    // recent states of the followed sprite
    public int[][] history;
    /**
     * Cursors of the two-slot ring in history. head is the oldest entry to replay, tail the newest
     * written, and count grows to at most 2.
     */
    private int historyHead;
    private int historyTail;
    private int historyCount;
    // wait timer
    private int waitTicks;
    // true while chasing with the enlarged hurtbox
    private boolean hitboxShrunk;
    // true => horizontal patrol, false => vertical patrol
    private boolean horizontalPatrol;

    /**
     * Used only by copyFrom, which then copies fields in. Fields that copyFrom skips keep these
     * defaults.
     */
    private Sprite() {
        looping = true;
        active = true;
        onScreen = true;
        screenRelative = false;
        hitbox = new short[0];
        hurtbox = new short[0];
        params = new short[0];
        parent = null;
        history = null;
        // The chained assignment sets all three ring cursors to zero.
        historyTail = historyHead = (historyCount = 0);
        waitTicks = 0;
        hitboxShrunk = true;
        horizontalPatrol = true;
    }

    /**
     * Builds the sheet but leaves the sprite disabled and inactive. scene stays null, so
     * setEnabled and setVisible fire no triggers.
     */
    public Sprite(String name, int imageId, boolean withImage) {
        looping = true;
        active = true;
        onScreen = true;
        screenRelative = false;
        hitbox = new short[0];
        hurtbox = new short[0];
        params = new short[0];
        parent = null;
        history = null;
        historyTail = historyHead = (historyCount = 0);
        waitTicks = 0;
        hitboxShrunk = true;
        horizontalPatrol = true;
        sprite = new SpriteSheet(name, imageId, withImage);
        this.enabled = false;
        active = false;
    }

    /**
     * sprite stays null here. advanceFrame and retreatFrame check for null before they use it.
     */
    public Sprite(Stage scene) {
        looping = true;
        active = true;
        onScreen = true;
        screenRelative = false;
        hitbox = new short[0];
        hurtbox = new short[0];
        params = new short[0];
        parent = null;
        history = null;
        historyTail = historyHead = (historyCount = 0);
        waitTicks = 0;
        hitboxShrunk = true;
        horizontalPatrol = true;
        this.scene = scene;
    }

    /**
     * Scans the tile codes of the focus layer under the hitbox, column by column. It returns 0 as
     * soon as any cell is 0, otherwise the code of the last cell visited, the bottom-right one. It
     * returns 8 when the scene has no tile map or focus layer. Clamping keeps cell indices inside
     * the grid even when the hitbox hangs off the map edge.
     */
    private int terrainAt() {
        if (scene.tileMap != null && scene.tileMap.focusLayer != null) {
            int lx = posX + hitbox[0];
            int rx = posX + hitbox[2];
            int ty = posY + hitbox[1];
            int by = posY + hitbox[3];
            int tcLeft = lx / scene.tileMap.tileWidth;
            int trTop = ty / scene.tileMap.tileHeight;
            int tcRight = rx / scene.tileMap.tileWidth;
            int brBot = by / scene.tileMap.tileHeight;
            tcLeft = MathUtil.clamp(tcLeft, 0, scene.tileMap.columns - 1);
            tcRight = MathUtil.clamp(tcRight, 0, scene.tileMap.columns - 1);
            trTop = MathUtil.clamp(trTop, 0, scene.tileMap.rows - 1);
            brBot = MathUtil.clamp(brBot, 0, scene.tileMap.rows - 1);
            // Stays -1 only if the loops visit no cell, which cannot happen while the hitbox right
            // is not left of its left.
            byte terrainCode = -1;
            for (int col = tcLeft; col <= tcRight; col++) {
                for (int row = trTop; row <= brBot; row++) {
                    terrainCode = scene.tileMap.focusLayer.tileIndices[row * scene.tileMap.columns + col];
                    if (terrainCode == 0) {
                        return terrainCode;
                    }
                }
            }
            return terrainCode;
        }
        return 8;
    }

    /**
     * Splits speed across the two axes in proportion to |dx| and |dy|, so the two parts add up to
     * speed. Signs point opposite to dx and dy. updateAttack passes sprite minus hero, so the
     * sprite moves toward the hero. For example, speed 6, dx 30, dy -10: fx = 180/40 = 4, fy = 2,
     * velX = -4, velY = +2.
     */
    private void computeVelocity(int dx, int dy) {
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int fx = speed;
        int fy = speed;
        // With dx and dy both 0, each axis keeps the full speed and both signs come out positive.
        if (absDx != 0 || absDy != 0) {
            fx = speed * absDx / (absDx + absDy);
            fy = speed - fx;
        }
        velX = (dx > 0 ? -1 : 1) * fx;
        velY = (dy <= 0 ? 1 : -1) * fy;
    }

    /**
     * Driven by the static mode, so every follower changes together. In mode 0, a hidden follower
     * is reattached to its parent, which re-seeds the history, and copies the parent's animation
     * modulo 8. Mode 1 just shows it. Modes 0 and 1 then replay the history. In mode 2 the
     * follower sits on the parent, copies facing and variant once, and hides.
     */
    private void updateFollow() {
        switch (mode) {
            case 0: {
                if (!active) {
                    active = true;
                    follow(parent);
                    setAnimState(parent.animIndex % 8, true);
                }
                recordHistory();
                break;
            }
            case 1: {
                active = true;
                recordHistory();
                break;
            }
            case ROLE_TWO: {
                posX = parent.posX;
                posY = parent.posY;
                if (active) {
                    facing = parent.facing;
                    variant = parent.variant;
                    active = false;
                    break;
                }
                break;
            }
        }
    }

    /**
     * A two-slot delay line. Until two entries exist it only appends the parent's state. After
     * that it applies the oldest entry to this sprite and, if the parent moved, overwrites that
     * slot with the parent's current state and moves head on. Trace after follow: count 1, tail 0.
     * The first call writes slot 1 and sets count to 2. The next call replays slot 0, rewrites it
     * and sets head to 1, then slot 1 is replayed, and so on.
     */
    private void recordHistory() {
        if (historyCount < 2) {
            historyTail = (historyTail + 1) % 2;
            history[historyTail][0] = parent.posX;
            history[historyTail][1] = parent.posY;
            history[historyTail][2] = parent.facing;
            history[historyTail][3] = parent.variant;
            // Storing the animation modulo 8 keeps only its position inside a group of eight.
            history[historyTail][4] = parent.animIndex % 8;
            history[historyTail][5] = !parent.looping ? 0 : 1;
            ++historyCount;
        } else {
            posX = history[historyHead][0];
            posY = history[historyHead][1];
            facing = history[historyHead][2];
            variant = history[historyHead][3];
            animIndex = history[historyHead][4];
            looping = history[historyHead][5] == 1;
            // Not forced, so an animation that is already playing keeps its frame instead of
            // restarting.
            setAnimState(animIndex, false);
            velX = parent.velX;
            velY = parent.velY;
            // With a stationary parent, the ring is left unchanged, so the follower stays put and
            // holds its gap instead of catching up.
            if (parent.velX == 0 && parent.velY == 0) {
                velX = 0;
                velY = 0;
            } else {
                // The slot just replayed becomes the newest entry, so tail keeps pointing at the
                // latest write.
                historyTail = historyHead;
                history[historyTail][0] = parent.posX;
                history[historyTail][1] = parent.posY;
                history[historyTail][2] = parent.facing;
                history[historyTail][3] = parent.variant;
                history[historyTail][4] = parent.animIndex % 8;
                history[historyTail][5] = !parent.looping ? 0 : 1;
                historyHead = (historyHead + 1) % 2;
            }
        }
    }

    /**
     * Picks an axis with a coin flip and a range from randomInt(16, 24). It sets bounds centred on
     * the current position, pins the other axis, and starts moving at +speed or -speed. Each call
     * re-centres the patrol wherever the sprite stands at that moment.
     */
    private void setupPatrol() {
        horizontalPatrol = (MathUtil.randomInt(0, 1) == 0);
        int range = MathUtil.randomInt(16, 24);
        int direction;
        if (horizontalPatrol) {
            minX = posX - range;
            maxX = range + posX;
            maxY = (minY = posY);
            direction = ((MathUtil.randomInt(0, 1) == 0) ? 1 : -1);
            velX = speed * direction;
            velY = 0;
        } else {
            minY = posY - range;
            maxY = range + posY;
            maxX = (minX = posX);
            direction = ((MathUtil.randomInt(0, 1) == 0) ? 1 : -1);
            velY = speed * direction;
            velX = 0;
        }
    }

    /**
     * Scales the hurtbox by 3/2 with integer division. The ±32 box from onSpawn becomes ±48: -32
     * gives -96, then -48.
     */
    private void enlargeBounds() {
        hurtbox[0] *= 3;
        hurtbox[1] *= 3;
        hurtbox[2] *= 3;
        hurtbox[3] *= 3;
        hurtbox[0] /= 2;
        hurtbox[1] /= 2;
        hurtbox[2] /= 2;
        hurtbox[3] /= 2;
    }

    /**
     * Reverses enlargeBounds by scaling 2/3. ±48 goes back to exactly ±32: -48 gives -96, then
     * -32.
     */
    private void restoreBounds() {
        hurtbox[0] *= 2;
        hurtbox[1] *= 2;
        hurtbox[2] *= 2;
        hurtbox[3] *= 2;
        hurtbox[0] /= 3;
        hurtbox[1] /= 3;
        hurtbox[2] /= 3;
        hurtbox[3] /= 3;
    }
    /**
     * Route of tile cells from MathUtil.findPath. It is walked from index size-2 down to 0, and
     * pathIndex -1 means there is no route.
     */
    public static Vector path;
    public static int pathIndex = -1;
    /**
     * Synthetic direction presses, set from the route and read by the key checks in the same
     * updatePlayerControl call.
     */
    private static boolean moveUp;
    private static boolean moveDown;
    private static boolean moveLeft;
    private static boolean moveRight;
    /**
     * Follow mode shared by all sprites. updateFollow reads it, and useStairs switches it between
     * 0 and 2.
     */
    public static int mode = 0;
    /**
     * Counts chests spawned. Each chest takes the current value as its bit in
     * GameMain.flagBytes[GameMain.level].
     */
    public static int nextSlot = 0;

    /**
     * Clears only the route and the synthetic directions. mode and nextSlot keep their values.
     */
    public static void resetStatics() {
        path = null;
        pathIndex = -1;
        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;
    }

    /**
     * Builds the copy from source and ignores this. The box and params arrays are duplicated, so
     * editing one sprite's boxes leaves the other alone. scene and the sheet are shared. parent,
     * history, speed, targets, patrol bounds, prev position, extraData and timers are not copied
     * and take the defaults from the private constructor.
     */
    public Sprite copyFrom(Sprite source) {
        Sprite output = new Sprite();
        output.scene = source.scene;
        output.typeId = source.typeId;
        output.sprite = source.sprite;
        output.animIndex = source.animIndex;
        output.prevAnimIndex = source.prevAnimIndex;
        output.frameIndex = source.frameIndex;
        output.tileFrame = source.tileFrame;
        output.frameTicks = source.frameTicks;
        output.looping = source.looping;
        output.finished = source.finished;
        output.facing = source.facing;
        output.variant = source.variant;
        output.flags = source.flags;
        output.mirrored = source.mirrored;
        output.flipped = source.flipped;
        output.active = source.active;
        output.enabled = source.enabled;
        output.onScreen = source.onScreen;
        output.patrolling = source.patrolling;
        output.screenRelative = source.screenRelative;
        output.posX = source.posX;
        output.posY = source.posY;
        output.velX = source.velX;
        output.velY = source.velY;
        output.hitbox = new short[source.hitbox.length];
        System.arraycopy(source.hitbox, 0, output.hitbox, 0, source.hitbox.length);
        output.hurtbox = new short[source.hurtbox.length];
        System.arraycopy(source.hurtbox, 0, output.hurtbox, 0, source.hurtbox.length);
        output.params = new short[source.params.length];
        System.arraycopy(source.params, 0, output.params, 0, source.params.length);
        return output;
    }

    /**
     * An index past the end is ignored. The value is truncated to a short.
     */
    public void setParam(int index, int value) {
        if (index < params.length) {
            params[index] = (short) value;
        }
    }

    /**
     * Indices 0-3, 6 and 7 go to their own fields. Indices 2 and 3 go through setEnabled and
     * setVisible, so turning them off fires trigger 11 or 10. Any other index sets or clears that
     * bit of flags: setFlag(10, true) sets 1024, which is FLAG_MOVE_TO_TARGET.
     */
    public void setFlag(int index, boolean value) {
        if (index == 0) {
            mirrored = value;
        } else if (index == 1) {
            flipped = value;
        } else if (index == 2) {
            setEnabled(value);
        } else if (index == 3) {
            setVisible(value);
        } else if (index == 6) {
            patrolling = value;
        } else if (index == 7) {
            screenRelative = value;
        } else if (value) {
            flags |= 1 << index;
        } else {
            flags &= ~(1 << index);
        }
    }

    /**
     * Sets enabled and active directly, so no trigger fires.
     */
    public void placeAt(int anim, boolean force, boolean patrol, boolean loop, boolean unused, int x, int y) {
        setAnimState(anim, force);
        patrolling = patrol;
        looping = loop;
        posX = x;
        posY = y;
        enabled = true;
        active = true;
    }

    /**
     * Subtracts the camera only for world-positioned sprites. Screen-relative ones draw at
     * posX/posY as they are.
     */
    public void draw(Graphics graphics, int cameraX, int cameraY) {
        int baseX = posX;
        int baseY = posY;
        if (!screenRelative) {
            baseX -= cameraX;
            baseY -= cameraY;
        }
        sprite.draw(graphics, baseX, baseY, mirrored, flipped, tileFrame);
    }

    /**
     * The leading short counts the bytes that follow it. The fixed part after it is 28 bytes,
     * 1+1+1+4+1+2+2+16, and the rest is 16-bit params. A length of 34 gives (34-28)/2 = 3 params.
     * With a count of 0 or less, params keeps its current array.
     */
    public void load(DataInputStream stream) throws IOException {
        int idx = 0;
        int count = (stream.readShort() - 28) / 2;
        typeId = (short) stream.readUnsignedByte();
        int anim = stream.readUnsignedByte();
        this.animIndex = anim;
        facing = stream.readByte();
        this.flags = stream.readInt();
        // Bits 0, 1, 2, 3, 6 and 7 are copied into fields, the same indices that setFlag/getFlag
        // treat specially. The bits also stay set in flags.
        this.mirrored = ((flags & 1) != 0);
        this.flipped = ((flags & 2) != 0);
        enabled = ((flags & 4) != 0);
        active = ((flags & 8) != 0);
        patrolling = ((flags & 64) != 0);
        screenRelative = ((flags & FLAG_SCREEN_RELATIVE) != 0);
        stream.skipBytes(1);
        posX = stream.readShort();
        posY = stream.readShort();
        hitbox = new short[4];
        // Boxes are stored as x, y, width, height and turned into edges. x -8 with width 16 gives
        // right = 8.
        hitbox[0] = stream.readShort();
        hitbox[1] = stream.readShort();
        hitbox[2] = stream.readShort();
        short extent = hitbox[2];
        hitbox[2] = (short) (extent + hitbox[0]);
        hitbox[3] = stream.readShort();
        extent = hitbox[3];
        hitbox[3] = (short) (extent + hitbox[1]);
        hurtbox = new short[4];
        hurtbox[0] = stream.readShort();
        hurtbox[1] = stream.readShort();
        hurtbox[2] = stream.readShort();
        extent = hurtbox[2];
        hurtbox[2] = (short) (extent + hurtbox[0]);
        hurtbox[3] = stream.readShort();
        extent = hurtbox[3];
        hurtbox[3] = (short) (extent + hurtbox[1]);
        if (count > 0) {
            this.params = new short[count];
            while (idx < count) {
                params[idx] = stream.readShort();
                ++idx;
            }
        }
    }

    /**
     * Only disabling fires an event, trigger 11, and only when the sprite has a scene. Enabling is
     * silent.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
        if (!value && scene != null) {
            scene.register1 = typeId;
            scene.register2 = extraData;
            scene.register3 = animIndex;
            scene.runTriggers(11);
        }
    }

    /**
     * Mirrors setFlag. Indices without their own field test the matching bit of flags, and any
     * clear bit gives false.
     */
    public boolean getFlag(int index) {
        boolean result = true;
        if (index == 0) {
            result = mirrored;
        } else if (index == 1) {
            result = flipped;
        } else if (index == 2) {
            result = enabled;
        } else if (index == 3) {
            result = active;
        } else if (index == 6) {
            result = patrolling;
        } else if (index == 7) {
            result = screenRelative;
        } else if ((flags & 1 << index) == 0) {
            result = false;
        }
        return result;
    }

    /**
     * Compares both hitboxes in world coordinates. Unless ignoreVariant is set, both sprites must
     * also have the same variant. A null other gives false.
     */
    public boolean collidesWith(Sprite other, boolean ignoreVariant) {
        boolean result = false;
        if (other != null) {
            boolean intersects = GameView.rectsOverlap(posX + hitbox[0], posY + hitbox[1], posX + hitbox[2], posY + hitbox[3], other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]);
            result = ignoreVariant ? intersects : variant == other.variant && intersects;
        }
        return result;
    }

    public Sprite copy() {
        return copyFrom(this);
    }

    /**
     * Followers are handed to updateFollow and skip movement and the onScreen update. Other
     * sprites store the old position, add velocity, and, for the hero only, are clamped so the
     * hitbox stays inside the map. With hitbox[0] = -8, the hero's posX cannot go below 8.
     */
    public void update() {
        boolean result = true;
        if (parent != null) {
            updateFollow();
        } else {
            prevX = posX;
            prevY = posY;
            posX += velX;
            posY += velY;
            if (this == scene.heroSprite) {
                posX = MathUtil.clamp(posX, 0 - hitbox[0], scene.mapPixelWidth - hitbox[2]);
                posY = MathUtil.clamp(posY, 0 - hitbox[1], scene.mapPixelHeight - hitbox[3]);
            }
            if (getFlag(10)) {
                // Each axis snaps on its own once it is within one step. posX 97, target 100 and
                // velX 4 snap to 100.
                if (Math.abs(posX - targetX) <= Math.abs(velX)) {
                    posX = targetX;
                }
                if (Math.abs(posY - targetY) <= Math.abs(velY)) {
                    posY = targetY;
                }
                // On arrival the sprite stops and flag bit 10 is cleared, so this code does not
                // run again.
                if (posX == targetX && posY == targetY) {
                    velX = 0;
                    velY = 0;
                    setFlag(10, false);
                }
            }
            // A screen-relative sprite counts as on screen unless its hitbox lies wholly outside
            // the view rectangle at the origin.
            if (screenRelative) {
                if (posX + hitbox[2] < 0 || posX + hitbox[0] > scene.viewWidth || posY + hitbox[3] < 0 || posY + hitbox[1] > scene.viewHeight) {
                    result = false;
                }
                onScreen = result;
            } else {
                onScreen = (posX + hitbox[2] >= scene.camX && posX + hitbox[0] <= scene.camX + scene.viewWidth && posY + hitbox[3] >= scene.camY && posY + hitbox[1] <= scene.camY + scene.viewHeight);
            }
        }
    }

    public void restorePosition() {
        posX = prevX;
        posY = prevY;
    }

    /**
     * Returns -1 for an index past the end instead of throwing.
     */
    public short getParam(int index) {
        return index >= params.length ? (short) -1 : params[index];
    }

    /**
     * Counts a tick and, when it reaches the duration in bits 10-15 of the current entry, moves to
     * the next frame. Entry 0x0C05 shows tile 5 for 3 ticks. Masking with 0xFFFF before the shift
     * stops sign extension, so durations run from 0 to 63, and 0 advances every tick. The range
     * checks skip the step when the animation or frame index lies outside the sheet.
     */
    public void advanceFrame() {
        ++frameTicks;
        if (sprite != null && sprite.sequences.length > animIndex && sprite.sequences[animIndex].length > frameIndex && frameTicks >= (sprite.sequences[animIndex][frameIndex] & 0xFFFF) >> 10) {
            ++frameIndex;
            // Past the last frame: the sequence is marked finished, trigger 9 fires for event
            // sprites, and patrolling sprites disable themselves, which fires 11. A looping
            // sequence then wraps to frame 0, and a non-looping one stays on its last frame.
            if (frameIndex >= sprite.sequences[animIndex].length) {
                finished = true;
                if ((flags & FLAG_EVENTS) != 0 && scene != null) {
                    scene.register1 = typeId;
                    scene.register2 = extraData;
                    scene.register3 = animIndex;
                    scene.runTriggers(9);
                }
                if (patrolling && finished) {
                    setEnabled(false);
                }
                if (looping) {
                    frameIndex = 0;
                } else {
                    --frameIndex;
                }
            }
            tileFrame = (sprite.sequences[animIndex][frameIndex] & 0x3FF);
            frameTicks = 0;
        }
    }

    /**
     * Plays the sequence backwards with the same duration rule. Running past frame 0 wraps to the
     * last frame or stays on frame 0. Unlike advanceFrame, it does not disable patrolling sprites.
     */
    public void retreatFrame() {
        ++frameTicks;
        if (sprite != null && frameTicks >= (sprite.sequences[animIndex][frameIndex] & 0xFFFF) >> 10) {
            --frameIndex;
            if (frameIndex < 0) {
                finished = true;
                if ((flags & FLAG_EVENTS) != 0 && scene != null) {
                    scene.register1 = typeId;
                    scene.register2 = extraData;
                    scene.register3 = animIndex;
                    scene.runTriggers(9);
                }
                if (looping) {
                    frameIndex = sprite.sequences[animIndex].length - 1;
                } else {
                    ++frameIndex;
                }
            }
            tileFrame = (sprite.sequences[animIndex][frameIndex] & 0x3FF);
            frameTicks = 0;
        }
    }

    /**
     * Adds the durations of every frame in the current sequence. Three frames of 3 ticks give 9.
     */
    public int getTotalDuration() {
        int total = 0;
        for (int frame = 0; frame < sprite.sequences[animIndex].length; frame++) {
            total += (sprite.sequences[animIndex][frame] & 0xFFFF) >> 10;
        }
        return total;
    }

    /**
     * Sets variant from the code terrainAt returns. Codes 8 and up give (code-8)*2, codes 4-7 give
     * (code-4)*2, and anything below 4 leaves variant unchanged and returns false. With no tile
     * map, terrainAt returns 8, so variant becomes 0. Code 9 and code 5 both give 2.
     */
    public boolean chooseDirection() {
        boolean result = true;
        int terrain = terrainAt();
        if (terrain >= 8) {
            terrain -= 8;
            variant = terrain * 2;
        } else if (terrain >= 4) {
            terrain -= 4;
            variant = terrain * 2;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Does nothing while variant is 8. Step one takes variant from the first cell coded 4-7 under
     * the hitbox. Step two pushes the sprite out of blocking cells on the side it is moving toward
     * and records the blocked sides as bits: 4 left, 8 right, 1 top, 2 bottom. Step three slides
     * it around a blocked corner by at most one move's worth, and stops after the first slide.
     */
    public void resolveTerrainCollision() {
        if (variant != 8) {
            int lx = posX + hitbox[0];
            int rx = posX + hitbox[2];
            int ty = posY + hitbox[1];
            int by = posY + hitbox[3];
            int tcLeft = lx / scene.tileMap.tileWidth;
            int trTop = ty / scene.tileMap.tileHeight;
            int tcRight = rx / scene.tileMap.tileWidth;
            int brBot = by / scene.tileMap.tileHeight;
            tcLeft = MathUtil.clamp(tcLeft, 0, scene.tileMap.columns - 1);
            tcRight = MathUtil.clamp(tcRight, 0, scene.tileMap.columns - 1);
            trTop = MathUtil.clamp(trTop, 0, scene.tileMap.rows - 1);
            brBot = MathUtil.clamp(brBot, 0, scene.tileMap.rows - 1);
            int found = 0;
            for (int col = tcLeft; col <= tcRight; ++col) {
                for (int row = trTop; row <= brBot; ++row) {
                    byte cellCode = scene.tileMap.focusLayer.tileIndices[row * scene.tileMap.columns + col];
                    if (cellCode >= 4 && cellCode < 8) {
                        // Subtraction binds tighter than the shift, so code 6 gives (6-4)<<1 = 4.
                        variant = cellCode - 4 << 1;
                        found = 1;
                        break;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            int result = 0;
            for (int col = tcLeft; col <= tcRight; ++col) {
                for (int row = trTop; row <= brBot; ++row) {
                    byte cellCode = scene.tileMap.focusLayer.tileIndices[row * scene.tileMap.columns + col];
                    // Code 0 always blocks. Code 9 blocks when variant is 0, and code 8 blocks
                    // when variant is 2.
                    if (cellCode == 0 || (variant == 0 && cellCode == 9) || (variant == 2 && cellCode == 8)) {
                        if (col == tcLeft && velX < 0) {
                            // Moves the hitbox's left edge onto the right edge of the blocking
                            // column. Tile width 16, column 3 and hitbox[0] -8 give posX 72, so
                            // the left edge sits at 64.
                            posX = (col + 1) * scene.tileMap.tileWidth - hitbox[0];
                            result |= 4;
                        }
                        if (col == tcRight && velX > 0) {
                            // Puts the hitbox's right edge one pixel before the blocking column
                            // starts.
                            posX = scene.tileMap.tileWidth * col - hitbox[2] - 1;
                            result |= 8;
                        }
                        if (row == trTop && velY < 0) {
                            posY = (row + 1) * scene.tileMap.tileHeight - hitbox[1];
                            result |= 1;
                        }
                        if (row == brBot && velY > 0) {
                            posY = scene.tileMap.tileHeight * row - hitbox[3] - 1;
                            result |= 2;
                        }
                    }
                }
            }
            if ((result & 4) != 0) {
                // When the corner cell on the blocked side is open (-1, or a code allowed for the
                // current variant), the sprite slides toward it.
                byte cellCode = scene.tileMap.focusLayer.tileIndices[trTop * scene.tileMap.columns + tcLeft];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    // Slides by whatever part of speed the horizontal move did not use. Speed 8
                    // with 2 pixels of horizontal progress slides 6. The clamp keeps the bottom
                    // edge from rising above the last pixel of the top row.
                    posY -= speed - Math.abs(posX - prevX);
                    posY = Math.max((trTop + 1) * scene.tileMap.tileHeight - hitbox[3] - 1, posY);
                    return;
                }
                cellCode = scene.tileMap.focusLayer.tileIndices[brBot * scene.tileMap.columns + tcLeft];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posY += speed - Math.abs(posX - prevX);
                    posY = Math.min(scene.tileMap.tileHeight * brBot - hitbox[1] + 1, posY);
                    return;
                }
            }
            if ((result & 8) != 0) {
                byte cellCode = scene.tileMap.focusLayer.tileIndices[trTop * scene.tileMap.columns + tcRight];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posY -= speed - Math.abs(posX - prevX);
                    posY = Math.max((trTop + 1) * scene.tileMap.tileHeight - hitbox[3] - 1, posY);
                    return;
                }
                cellCode = scene.tileMap.focusLayer.tileIndices[brBot * scene.tileMap.columns + tcRight];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posY += speed - Math.abs(posX - prevX);
                    posY = Math.min(scene.tileMap.tileHeight * brBot - hitbox[1] + 1, posY);
                    return;
                }
            }
            if ((result & 1) != 0) {
                byte cellCode = scene.tileMap.focusLayer.tileIndices[trTop * scene.tileMap.columns + tcLeft];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    // The same slide on the other axis, after a vertical block, clamped so the
                    // sprite does not pass the corner column.
                    posX -= speed - Math.abs(posY - prevY);
                    posX = Math.max(posX, (tcLeft + 1) * scene.tileMap.tileWidth - hitbox[2] - 1);
                    return;
                }
                cellCode = scene.tileMap.focusLayer.tileIndices[trTop * scene.tileMap.columns + tcRight];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posX += speed - Math.abs(posY - prevY);
                    posX = Math.min(posX, scene.tileMap.tileWidth * tcRight - hitbox[0] + 1);
                    return;
                }
            }
            if ((result & 2) != 0) {
                byte cellCode = scene.tileMap.focusLayer.tileIndices[brBot * scene.tileMap.columns + tcLeft];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posX -= speed - Math.abs(posY - prevY);
                    posX = Math.max(posX, (tcLeft + 1) * scene.tileMap.tileWidth - hitbox[2] - 1);
                    return;
                }
                cellCode = scene.tileMap.focusLayer.tileIndices[brBot * scene.tileMap.columns + tcRight];
                if (cellCode == -1 || (variant == 0 && cellCode == 8) || (variant == 2 && cellCode == 9) || (variant == 0 && cellCode == 4) || (variant == 2 && cellCode == 5)) {
                    posX += speed - Math.abs(posY - prevY);
                    posX = Math.min(posX, scene.tileMap.tileWidth * tcRight - hitbox[0] + 1);
                }
            }
        }
    }

    /**
     * After this the boxes and sheet are gone, so the sprite must not be drawn, updated or tested
     * for collision again.
     */
    public void dispose() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        hitbox = null;
        hurtbox = null;
        params = null;
    }

    public void setAnimation(int anim, int frame) {
        setAnimState(anim, true);
        setFrameIndex(frame);
    }

    /**
     * Does nothing when the same animation is asked for without force, so a held walk keeps its
     * frame. Otherwise it saves the old index, restarts at frame 0 with that frame's tile, and
     * clears finished.
     */
    public void setAnimState(int anim, boolean force) {
        if (force || animIndex != anim) {
            prevAnimIndex = animIndex;
            animIndex = anim;
            frameIndex = 0;
            tileFrame = (sprite.sequences[animIndex][0] & 0x3FF);
            frameTicks = 0;
            finished = false;
        }
    }

    /**
     * Allocates a 2x6 history ring, the same as new int[2][6], and seeds slot 0 with the parent's
     * state. It then snaps this sprite onto the parent. count becomes 1, so recordHistory appends
     * one more entry before it starts replaying.
     */
    public void follow(Sprite parent) {
        this.parent = parent;
        int[] dimensions = {2, 6};
        history = (int[][]) Array.newInstance(int.class, dimensions);
        history[0][0] = parent.posX;
        history[0][1] = parent.posY;
        history[0][2] = parent.facing;
        history[0][3] = parent.variant;
        history[0][4] = parent.animIndex;
        looping = parent.looping;
        historyTail = 0;
        historyCount = 1;
        posX = parent.posX;
        posY = parent.posY;
        historyHead = 0;
        facing = parent.facing;
        variant = parent.variant;
    }

    /**
     * Tests this sprite's hurtbox against the other's hitbox, with the same variant rule as
     * collidesWith.
     */
    public boolean collidesWithHurtbox(Sprite other, boolean ignoreVariant) {
        boolean result = false;
        if (other != null) {
            boolean intersects = GameView.rectsOverlap(posX + hurtbox[0], posY + hurtbox[1], posX + hurtbox[2], posY + hurtbox[3], other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]);
            result = ignoreVariant ? intersects : (variant == other.variant && intersects);
        }
        return result;
    }

    /**
     * Uses the scene's reserve effect sprite as a single popup 30 pixels above this sprite. The
     * call does nothing while the popup is still enabled. Because onSpawn marked the effect sprite
     * patrolling, advanceFrame disables it when its sequence ends, which frees it for the next
     * call.
     */
    public void notifyHit(int anim) {
        if (!scene.reserveSprite.enabled) {
            scene.reserveSprite.setAnimState(anim, true);
            scene.reserveSprite.enabled = true;
            scene.reserveSprite.active = true;
            scene.reserveSprite.looping = true;
            scene.reserveSprite.posX = posX;
            scene.reserveSprite.posY = posY - 30;
        }
    }

    /**
     * Party sprites register themselves in sceneSprites at params[0] and get speed 8 and a fixed
     * hitbox. Every sprite then takes its variant from the terrain. Patrol enemies get speed 2, a
     * patrol around the spawn point, a 64-pixel-square hurtbox and a small hitbox. Chests read
     * their opened bit, and effect sprites become the scene's reserve popup.
     */
    public void onSpawn() {
        if ((flags & FLAG_PARTY) != 0) {
            scene.sceneSprites[params[0]] = this;
            speed = 8;
            hitbox[0] = -8;
            hitbox[1] = -14;
            hitbox[2] = 7;
            hitbox[3] = 4;
        }
        chooseDirection();
        if ((flags & FLAG_PATROL_ENEMY) != 0) {
            speed = 2;
            hitboxShrunk = false;
            setupPatrol();
            hurtbox[0] = -32;
            hurtbox[1] = -32;
            hurtbox[2] = 32;
            hurtbox[3] = 32;
            hitbox[0] = -8;
            hitbox[1] = -4;
            hitbox[2] = 7;
            hitbox[3] = 6;
        } else if ((flags & FLAG_CHEST) != 0) {
            // animIndex 1 marks an opened chest. With nextSlot 3 and bit 3 set in the level's
            // byte, the chest spawns already open.
            animIndex = (((GameMain.flagBytes[GameMain.level] & 1 << nextSlot) != 0) ? 1 : 0);
            // chests reuse the history write index as their save slot
            historyTail = nextSlot;
            ++nextSlot;
        } else if ((flags & FLAG_EFFECT) != 0) {
            scene.reserveSprite = this;
            patrolling = true;
        }
    }

    /**
     * The hero only reads input. Every other sprite first runs checkInteractions, then at most one
     * behaviour in this order: patrol enemy, chest, wanderer, proximity.
     */
    public void onTick() {
        if (this == scene.heroSprite) {
            updatePlayerControl();
        } else {
            checkInteractions();
            if ((flags & FLAG_PATROL_ENEMY) != 0) {
                updateAttack();
            } else if ((flags & FLAG_CHEST) != 0) {
                openChest();
            } else if ((flags & FLAG_WANDER) != 0) {
                updateWander();
            } else if ((flags & FLAG_PROXIMITY) != 0) {
                if (collidesWith(scene.heroSprite, true)) {
                    active = true;
                } else {
                    active = false;
                }
            }
        }
    }

    /**
     * Wraps the index by the sequence length, so 7 on a 5-frame sequence becomes frame 2.
     */
    public void setFrameIndex(int index) {
        tileFrame = (sprite.sequences[animIndex][frameIndex = index % sprite.sequences[animIndex].length] & 0x3FF);
        frameTicks = 0;
    }

    /**
     * Fires 4 when this hitbox overlaps the hero's, and 5 when this hurtbox overlaps the hero's
     * hitbox, ignoring variant. Event sprites also test every other enabled event sprite and fire
     * 6 or 7, filling registers 4-6 with the other sprite. Each sprite in a pair runs this, so an
     * overlapping pair fires 6 twice per tick with the roles swapped.
     */
    public void checkInteractions() {
        if (collidesWith(scene.heroSprite, true)) {
            scene.register1 = typeId;
            scene.register2 = extraData;
            scene.register3 = animIndex;
            scene.runTriggers(4);
        }
        if (collidesWithHurtbox(scene.heroSprite, true)) {
            scene.register1 = typeId;
            scene.register2 = extraData;
            scene.register3 = animIndex;
            scene.runTriggers(5);
        }
        if ((flags & FLAG_EVENTS) != 0) {
            for (int i = 0; i < scene.activeCount; ++i) {
                if (scene.activeSprites[i] != null && scene.activeSprites[i].enabled && (scene.activeSprites[i].flags & FLAG_EVENTS) != 0 && scene.activeSprites[i] != this) {
                    if (collidesWith(scene.activeSprites[i], true)) {
                        scene.register1 = typeId;
                        scene.register2 = extraData;
                        scene.register3 = animIndex;
                        scene.register4 = scene.activeSprites[i].typeId;
                        scene.register5 = scene.activeSprites[i].extraData;
                        scene.register6 = scene.activeSprites[i].animIndex;
                        scene.runTriggers(6);
                    }
                    if (collidesWithHurtbox(scene.activeSprites[i], true)) {
                        scene.register1 = typeId;
                        scene.register2 = extraData;
                        scene.register3 = animIndex;
                        scene.register4 = scene.activeSprites[i].typeId;
                        scene.register5 = scene.activeSprites[i].extraData;
                        scene.register6 = scene.activeSprites[i].animIndex;
                        scene.runTriggers(7);
                    }
                }
            }
        }
    }

    /**
     * An inactive enemy stands still and counts ticks, and wakes after 200 only when params[0] is
     * 1. An active one keeps to its patrol box, handles terrain, and either chases the hero while
     * the hero is inside its hurtbox or patrols back and forth. Touching the hero's hitbox with
     * the same variant, with at least 3 params, puts it to sleep and starts a battle.
     */
    public void updateAttack() {
        if (!active) {
            velX = 0;
            velY = 0;
            ++waitTicks;
            if (waitTicks >= 200 && params[0] == 1) {
                active = true;
            }
        } else {
            if (!hitboxShrunk) {
                posX = MathUtil.clamp(posX, minX, maxX);
                posY = MathUtil.clamp(posY, minY, maxY);
            }
            resolveTerrainCollision();
            if (!active || !collidesWith(scene.heroSprite, false) || params.length < 3) {
                if (collidesWithHurtbox(scene.heroSprite, false)) {
                    // On first entering the chase it enlarges the hurtbox and raises speed to 6.
                    // Because the hurtbox is larger, the hero must move further away before the
                    // enemy gives up.
                    if (!hitboxShrunk) {
                        hitboxShrunk = true;
                        enlargeBounds();
                        speed = 6;
                    }
                    computeVelocity(posX - scene.heroSprite.posX, posY - scene.heroSprite.posY);
                } else {
                    // On losing the hero it restores the box and speed 2, and re-centres the
                    // patrol where the chase ended.
                    if (hitboxShrunk) {
                        hitboxShrunk = false;
                        restoreBounds();
                        speed = 2;
                        setupPatrol();
                    }
                    if (horizontalPatrol) {
                        // The clamp at the start of this branch makes exact equality with the
                        // bounds reachable, and the velocity flips there.
                        if (posX == minX || posX == maxX) {
                            velX *= -1;
                        }
                    } else if (posY == minY || posY == maxY) {
                        velY *= -1;
                    }
                }
            } else {
                waitTicks = 0;
                active = false;
                int index;
                // params from index 2 onward hold battle ids. When params[1] is 1, a progress flag
                // chooses the id, otherwise a random one from randomInt(2, params.length - 1) is
                // used.
                if (params[1] == 1) {
                    index = GameMain.progressFlags[32] + 2;
                } else {
                    index = MathUtil.randomInt(2, params.length - 1);
                }
                // Shows a fixed text message when startBattle returns false.
                if (!scene.startBattle(params[index], true, true)) {
                    scene.showText("剑损英雄豪气短|纵横七界梦难圆|请重新来过|谢谢游戏");
                }
            }
        }
    }

    /**
     * Works only while the hero overlaps the chest with the same variant, and shows popup
     * animation 3 above the hero. params[0] picks the item table (0 for tools), params[1] the item
     * row, and a nonzero params[2] marks the chest locked until GameMain.rewardThreeGranted is
     * set.
     */
    public void openChest() {
        if (collidesWith(scene.heroSprite, false)) {
            scene.heroSprite.notifyHit(3);
            if (GameView.isPressed(256)) {
                if (animIndex == 0) {
                    String item;
                    if (params[2] != 0 && !GameMain.rewardThreeGranted) {
                        StringBuffer title = new StringBuffer();
                        title.append("箱子是锁着的");
                        title.append("|内有");
                        if (params[0] == 0) {
                            item = FrameDataLoader.primaryStringRows[params[1]][0];
                        } else {
                            item = FrameDataLoader.secondaryStringRows[params[1]][0];
                        }
                        title.append(item);
                        Ui.showScrollText(title.toString(), 3, 15, true);
                        // While locked, the chest stays closed and shows a message naming its
                        // contents.
                        scene.claimFirstReward();
                    } else {
                        if (params[0] == 0) {
                            Inventory.me.addTool(params[1], (short) 0, 1);
                            item = FrameDataLoader.primaryStringRows[params[1]][0];
                        } else {
                            Inventory.me.addOne(params[1]);
                            item = FrameDataLoader.secondaryStringRows[params[1]][0];
                        }
                        Ui.showScrollText(new StringBuffer().append("获得").append(item).toString(), 3, 15, true);
                        // Moves to the opened animation and sets this chest's save bit, so onSpawn
                        // shows it open again later.
                        setAnimState(animIndex + 1, false);
                        GameMain.flagBytes[GameMain.level] |= 1 << historyTail;
                    }
                } else {
                    Ui.showScrollText("箱子已经打开", 3, 15, true);
                }
            }
        }
    }

    /**
     * Runs only when scene.claimSecondReward returns true. From mode 0 it switches to mode 2,
     * which collapses the followers onto their parents, sets variant 8 and moves sceneSprites[0]
     * to the +8 animation set. Otherwise it returns only when chooseDirection finds a terrain code
     * of 4 or more. The -8 wraps by the sequence count: animation 9 with 12 sequences gives
     * (9-8+12)%12 = 1.
     */
    public void useStairs() {
        if (scene.claimSecondReward()) {
            if (mode == 0) {
                mode = 2;
                variant = 8;
                facing = 2;
                scene.sceneSprites[0].setAnimState(animIndex + 8, false);
            } else if (chooseDirection()) {
                mode = 0;
                facing = 1;
                scene.sceneSprites[0].setAnimState((animIndex - 8 + sprite.sequences.length) % sprite.sequences.length, false);
                scene.rebuildSpriteLinks();
            }
        }
    }

    public void updateWander() {
        // Wandering needs params[0] > 0 and more than 4 sequences. waitTicks resets on its sixth
        // tick, so a new patrol at speed 4 is chosen every 6 ticks.
        if (params.length > 0 && params[0] > 0 && sprite.sequences.length > 4) {
            ++waitTicks;
            if (waitTicks > 5) {
                waitTicks = 0;
                speed = 4;
                setupPatrol();
            }
            resolveTerrainCollision();
        }
        if (collidesWith(scene.heroSprite, true)) {
            notifyHit(3);
        }
    }

    /**
     * Terrain correction runs first, on the move made by the last update, and then velocity is
     * rebuilt from input each tick.
     */
    public void updatePlayerControl() {
        resolveTerrainCollision();
        velX = 0;
        velY = 0;
        // Steps along the route one tile at a time. It drops a node once the hero's cell reaches
        // it and then finds which 4-neighbour the next node is. A node that is not adjacent sets
        // no direction, so the hero stands still. An empty route clears the route state.
        if (path != null) {
            int cellX = posX / scene.tileMap.tileWidth;
            int cellY = posY / scene.tileMap.tileHeight;
            int[] node = (int[]) (int[]) path.elementAt(pathIndex);
            int targetX = node[0];
            int targetY = node[1];
            if (cellX == targetX && cellY == targetY) {
                --pathIndex;
                if (pathIndex >= 0) {
                    node = (int[]) (int[]) path.elementAt(pathIndex);
                    targetX = node[0];
                    targetY = node[1];
                }
            }
            moveUp = false;
            moveDown = false;
            moveLeft = false;
            moveRight = false;
            if (pathIndex >= 0) {
                if (cellX - 1 == targetX && cellY == targetY) {
                    moveLeft = true;
                } else if (cellX + 1 == targetX && cellY == targetY) {
                    moveRight = true;
                } else if (cellX == targetX && cellY - 1 == targetY) {
                    moveUp = true;
                } else if (cellX == targetX && cellY + 1 == targetY) {
                    moveDown = true;
                }
            } else {
                resetStatics();
            }
        }
        // Any real key cancels the route. Because the move flags are cleared here, the key checks
        // below decide movement in the same tick.
        if (GameView.anyKeyHeld() || GameView.isAnyPressed()) {
            resetStatics();
        }
        // Only one direction applies per tick, in the order up, down, left, right.
        if (GameView.isPressed(1) || GameView.isHeld(1) || moveUp) {
            velX = 0;
            velY = -speed;
            looping = true;
            if (variant == DIR_DOWN_ALT) {
                setAnimState(ANIM_EIGHT, false);
            } else {
                setAnimState(DIR_FOUR, false);
            }
        } else if (GameView.isPressed(16) || GameView.isHeld(16) || moveDown) {
            velX = 0;
            velY = speed;
            looping = true;
            if (variant == DIR_DOWN_ALT) {
                setAnimState(ANIM_NINE, false);
            } else {
                setAnimState(DIR_ATTACK, false);
            }
        } else if (GameView.isPressed(64) || GameView.isHeld(64) || moveLeft) {
            velY = 0;
            velX = -speed;
            looping = true;
            if (variant == DIR_DOWN_ALT) {
                setAnimState(ANIM_TEN, false);
            } else {
                setAnimState(ANIM_SIX, false);
            }
        } else if (GameView.isPressed(4) || GameView.isHeld(4) || moveRight) {
            velY = 0;
            velX = speed;
            looping = true;
            if (variant == DIR_DOWN_ALT) {
                setAnimState(11, false);
            } else {
                setAnimState(ANIM_SEVEN, false);
            }
        } else {
            // Maps walk animations to idle ones in the normal set: 6 gives 0+2 = 2 and 7 gives 3.
            // In the set used while variant is 8 the formula keeps the index: 11 gives 8+3 = 11.
            setAnimState((animIndex >> 3 << 3) + animIndex % 4, false);
            if (GameView.isPressed(8)) {
                useStairs();
            }
        }
        // A pointer press plans a route from the hero's cell to the tapped cell, with the camera
        // offset added. A route of two nodes or fewer is dropped. Otherwise walking starts at
        // index size-2, which skips the last node.
        if (GameView.hasPointer()) {
            int cellX = posX / scene.tileMap.tileWidth;
            int cellY = posY / scene.tileMap.tileHeight;
            int targetX = (GameView.getPointerX() + scene.camX) / scene.tileMap.tileWidth;
            int targetY = (GameView.getPointerY() + scene.camY) / scene.tileMap.tileHeight;
            MathUtil.beginPathSearch(cellX, cellY, targetX, targetY);
            path = MathUtil.findPath(targetX, targetY);
            if (path != null && path.size() > 2) {
                pathIndex = path.size() - 1 - 1;
            } else {
                resetStatics();
            }
        }
    }

    /**
     * The parameter hides the field. Hiding fires trigger 10 when the sprite has a scene, and
     * showing is silent.
     */
    public void setVisible(boolean active) {
        this.active = active;
        if (!active && scene != null) {
            scene.register1 = typeId;
            scene.register2 = extraData;
            scene.register3 = animIndex;
            scene.runTriggers(10);
        }
    }
}
