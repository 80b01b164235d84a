package com.bk.arts.client;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.network.WeaponArtPacket;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Two art trigger binds. TRIGGER_1 defaults to mouse button 4, TRIGGER_2 to `v`.
 */
public final class ArtKeybinds {

    private static final String CATEGORY = "key.categories.bks_weapon_arts";

    public static final KeyMapping TRIGGER_1 =
            new KeyMapping("key.bks_weapon_arts.trigger_1", KeyConflictContext.IN_GAME,
                    InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, CATEGORY);
    public static final KeyMapping TRIGGER_2 =
            new KeyMapping("key.bks_weapon_arts.trigger_2", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    /**
     * Read once at class load; when Spellcraft is loaded, the binds, trigger handlers and trigger
     * polling all stay inactive.
     */
    public static final boolean DRIVEN_BY_SPELLCRAFT = ModList.get().isLoaded("bks_spellcraft");

    private ArtKeybinds() {}

    public static void register(RegisterKeyMappingsEvent event) {
        //When Spellcraft is present it drives the triggers; register no binds here.
        if (DRIVEN_BY_SPELLCRAFT) return;
        event.register(TRIGGER_1);
        event.register(TRIGGER_2);
    }

    /** The last art press/release state sent to the server. */
    private static boolean artWasDown = false;

    /**
     * Trigger states queued between ticks in arrival order, true meaning down. Capped at 64; when
     * full, the last slot is overwritten so the newest state survives and intermediate edges are
     * lost.
     */
    private static final boolean[] triggerEdges = new boolean[64];

    /**
     * Number of valid entries in triggerEdges; zeroed after every poll and reset.
     */
    private static int triggerEdgeCount;

    /**
     * Last trigger state queued or observed; queueTriggerState records only changes from it, so
     * repeated reports of one state add nothing.
     */
    private static boolean triggerObservedDown;

    /**
     * Set when an input event reached captureTrigger since the last poll; it stops pollTrigger
     * from also turning a key-mapping click into a synthetic press and release.
     */
    private static boolean triggerEventObserved;

    /**
     * Player and level the trigger queue belongs to; when either changes, the queue is discarded
     * instead of replayed.
     */
    private static Player triggerPlayer;

    private static ClientLevel triggerLevel;

    /** The last polled use key state. */
    private static boolean useWasDown = false;

    /**
     * Right-click queuing is owned by the input event path. KeyMapping events
     * carry the held/release edge for bindings; post-tick state would miss a
     * short press that starts and ends between two client ticks.
     */
    private static final ClickEdges useEdges = new ClickEdges();

    /** Attack presses counted while a special attack applies. */
    private static final ClickEdges attackEdges = new ClickEdges();

    private static boolean attackWasDown;

    /**
     * Counts up->down edges of one key between polls, tied to one player and level so edges from
     * an earlier session are never delivered. Presses are capped at 64.
     */
    private static final class ClickEdges {
        Player player;
        ClientLevel level;
        boolean down;
        int presses;

        /**
         * Re-synchronize to the current player and level. Only the given held
         * state is retained; no pending press survives.
         */
        void reset(Minecraft mc, boolean held) {
            player = mc.player;
            level = mc.level;
            down = held;
            presses = 0;
        }

        /** Capture one up->down. Edges outside the allowed context are ignored. */
        void capture(Minecraft mc, boolean held, boolean allowed) {
            if (player != mc.player || level != mc.level) reset(mc, false);
            // Callers pass the state after the event, so a press and release inside one tick still
            // counts as one press.
            if (held && !down && allowed) presses = Math.min(64, presses + 1);
            down = held;
        }

        /**
         * Return the queued presses when allowed; after a player or level
         * change, synchronize to the held state instead of producing a press.
         */
        int poll(Minecraft mc, boolean held, boolean allowed) {
            if (player != mc.player || level != mc.level) {
                reset(mc, held);
                return 0;
            }
            // Also counts a press only polling saw, when the key is down but no event recorded it.
            if (held && !down && allowed) presses = Math.min(64, presses + 1);
            down = held;
            // Presses queued while allowed are dropped, not kept, if the context no longer allows
            // them at poll time.
            int out = allowed ? presses : 0;
            presses = 0;
            return out;
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            // With no player, everything resets and buffered mapping clicks are drained; no
            // release is sent because artWasDown is cleared first.
            resetTrigger(null, null, false);
            drainTriggerClicks();
            artWasDown = false;
            //There is no world to deliver a right-click to: resynchronize
            //without inventing a press when the next login begins held.
            useWasDown = false;
            useEdges.reset(mc, mc.options.keyUse.isDown());
            attackEdges.reset(mc, physicalAttackDown(mc));
            return;
        }
        if (mc.screen != null) {
            //Resync to the current key states while a screen is open.
            useEdges.reset(mc, mc.options.keyUse.isDown());
            attackEdges.reset(mc, physicalAttackDown(mc));
            useWasDown = mc.options.keyUse.isDown();
            attackWasDown = mc.options.keyAttack.isDown();
            //Reset from the currently real trigger state.
            if (triggerPlayer != player || triggerLevel != mc.level) {
                resetTrigger(player, mc.level, triggerDown());
            }
            releaseTrigger();
            // Resynchronizing to the physical state after the release means a trigger still held
            // when the screen closes does not count as a new press.
            resetTrigger(player, mc.level, triggerDown());
            // Drained so clicks buffered during the screen cannot become a synthetic press on the
            // next poll.
            drainTriggerClicks();
            return;
        }
        if (!DRIVEN_BY_SPELLCRAFT) pollTrigger();
        pollRightClick(mc, player);
        pollAttack(mc, player);
    }

    @SubscribeEvent
    public static void onUseMousePress(InputEvent.MouseButton.Post event) {
        // Only GLFW press (1) and release (0) pass; key repeat (2) is ignored.
        if (event.getAction() != 1 && event.getAction() != 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyUse.matchesMouse(event.getButton())) captureUse(mc);
        //keyAttack is matched against its raw bound key.
        InputConstants.Key key = mc.options.keyAttack.getKey();
        if (key.getType() == InputConstants.Type.MOUSE
                && key.getValue() == event.getButton()) {
            // The press flag comes from the event action, so the edge reflects this event rather
            // than a later polled state.
            captureAttack(mc, event.getAction() == 1);
        }
    }

    @SubscribeEvent
    public static void onUseKeyPress(InputEvent.Key event) {
        if (event.getAction() != 1 && event.getAction() != 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyUse.matches(event.getKey(), event.getScanCode())) captureUse(mc);
        InputConstants.Key key = mc.options.keyAttack.getKey();
        // A keyboard bind may be stored by keysym or by scancode; a match on either counts.
        if (key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.getKey()
                || key.getType() == InputConstants.Type.SCANCODE
                        && key.getValue() == event.getScanCode()) {
            captureAttack(mc, event.getAction() == 1);
        }
    }

    /** Record a use-key edge for the next tick's poll. */
    private static void captureUse(Minecraft mc) {
        if (!canQueueUsePress(mc)) {
            //Keep the present state, so a hold spanning a screen cannot
            //become a press once it closes.
            useEdges.reset(mc, mc.options.keyUse.isDown());
            return;
        }
        useEdges.capture(mc, mc.options.keyUse.isDown(), true);
    }

    /** Record an attack edge; it counts only while a special attack applies. */
    private static void captureAttack(Minecraft mc, boolean pressed) {
        // Outside play, resync to the physical button so a hold never turns into a press later.
        if (mc.player == null || mc.level == null || mc.screen != null) {
            attackEdges.reset(mc, physicalAttackDown(mc));
            return;
        }
        // Edges made when no special attack applies update the held state but are not counted.
        attackEdges.capture(mc, pressed, specialAttack(mc.player));
    }

    private static boolean specialAttack(Player player) {
        ItemStack held = player.getMainHandItem();
        // A moon weapon counts only in stance; any other item only when its stamp redirects to
        // elemental_strike.
        if (WeaponArts.isMoonWeapon(held)) return StanceTracker.isInStance(player);
        String stamped = PortableArts.redirect(ArtStamp.get(held));
        return "bks_weapon_arts:elemental_strike".equals(stamped);
    }

    @SubscribeEvent
    public static void onTriggerMouse(InputEvent.MouseButton.Post event) {
        if (DRIVEN_BY_SPELLCRAFT)
            return;
        if (event.getAction() != 1 && event.getAction() != 0) {
            return;
        }
        if (TRIGGER_1.matchesMouse(event.getButton())
                || TRIGGER_2.matchesMouse(event.getButton())) {
            captureTrigger(Minecraft.getInstance());
        }
    }

    @SubscribeEvent
    public static void onTriggerKey(InputEvent.Key event) {
        if (DRIVEN_BY_SPELLCRAFT)
            return;
        if (event.getAction() != 1 && event.getAction() != 0) {
            return;
        }
        if (TRIGGER_1.matches(event.getKey(), event.getScanCode())
                || TRIGGER_2.matches(event.getKey(), event.getScanCode())) {
            captureTrigger(Minecraft.getInstance());
        }
    }

    private static boolean triggerDown() {
        return TRIGGER_1.isDown() || TRIGGER_2.isDown();
    }

    private static void resetTrigger(Player player, ClientLevel level, boolean down) {
        triggerPlayer = player;
        triggerLevel = level;
        triggerEdgeCount = 0;
        triggerEventObserved = false;
        triggerObservedDown = down;
        artWasDown = false;
    }

    private static void captureTrigger(Minecraft mc) {
        if (mc.player != null && mc.level != null && mc.screen == null) {
            // A new owner starts from released, so a held trigger's first event registers as a
            // press, and stale mapping clicks are dropped.
            if (triggerPlayer != mc.player || triggerLevel != mc.level) {
                resetTrigger(mc.player, mc.level, false);
                drainTriggerClicks();
            }
            triggerEventObserved = true;
            queueTriggerState(triggerDown());
            return;
        }
        if (triggerPlayer != mc.player || triggerLevel != mc.level) {
            resetTrigger(mc.player, mc.level, triggerDown());
        }
        //Outside play only a release of a held art stays queued.
        triggerEdgeCount = artWasDown ? 1 : 0;
        if (artWasDown) triggerEdges[0] = false;
        triggerEventObserved = true;
        // Tracks the physical state so a hold continuing into play is not seen as a new press.
        triggerObservedDown = triggerDown();
    }

    private static void queueTriggerState(boolean down) {
        // Equal states are ignored, so the queue always alternates between down and up.
        if (down == triggerObservedDown) return;
        triggerObservedDown = down;
        if (triggerEdgeCount < triggerEdges.length) {
            triggerEdges[triggerEdgeCount++] = down;
        } else {
            triggerEdges[triggerEdges.length - 1] = down;
        }
    }

    /**
     * Empties both mappings' click counters; returns true if either held a click.
     */
    private static boolean drainTriggerClicks() {
        boolean clicked = false;
        while (TRIGGER_1.consumeClick()) clicked = true;
        while (TRIGGER_2.consumeClick()) clicked = true;
        return clicked;
    }

    /** The valid client context for a physical right-click edge. */
    private static boolean canQueueUsePress(Minecraft mc) {
        // Also requires the use bind's conflict context and modifier to be active.
        return mc.player != null && mc.level != null && mc.screen == null
                && mc.options.keyUse.isConflictContextAndModifierActive();
    }

    /** Attack edges are polled and sent inside one client tick. */
    private static void pollAttack(Minecraft mc, Player player) {
        boolean down = physicalAttackDown(mc);
        // The special-attack check runs again at poll; presses queued while it applied are dropped
        // if it no longer does.
        int presses = attackEdges.poll(mc, down, specialAttack(player));
        attackWasDown = down;
        // One packet per counted press, at most 64 in a tick.
        for (int i = 0; i < presses; i++) sendSpecialAttack(mc, player);
    }

    private static void sendSpecialAttack(Minecraft mc, Player player) {
        ItemStack held = player.getMainHandItem();
        // An attack with a moon weapon in stance is sent as RIGHT_CLICK with the held directions,
        // not as ATTACK_CLICK.
        if (WeaponArts.isMoonWeapon(held)) {
            if (StanceTracker.isInStance(player)) {
                WeaponArtPacket.send(ArtInput.RIGHT_CLICK, heldDirections(mc));
            }
            return;
        }
        String stamped = PortableArts.redirect(ArtStamp.get(held));
        if ("bks_weapon_arts:elemental_strike".equals(stamped)) {
            WeaponArtPacket.send(ArtInput.ATTACK_CLICK, 0);
        }
    }

    /** Sends queued trigger edges; a player or level change resynchronizes without replaying. */
    private static void pollTrigger() {
        Minecraft mc = Minecraft.getInstance();
        if (triggerPlayer != mc.player || triggerLevel != mc.level) {
            // The first owner after none starts released; replacing an owner keeps the physical
            // state and drops buffered clicks so nothing from the old session replays.
            boolean replacingOwner = triggerPlayer != null || triggerLevel != null;
            resetTrigger(mc.player, mc.level, replacingOwner && triggerDown());
            if (replacingOwner) drainTriggerClicks();
        }
        boolean clicked = drainTriggerClicks();
        boolean captured = triggerEventObserved;
        // Appends the current physical state, covering a change that no event reported.
        queueTriggerState(triggerDown());
        int count = triggerEdgeCount;
        for (int i = 0; i < count; i++) {
            boolean down = triggerEdges[i];
            // Entries equal to the state already sent are skipped, so the server sees strictly
            // alternating press and release.
            if (down == artWasDown) continue;
            WeaponArtPacket.send(down ? ArtInput.ART_PRESS : ArtInput.ART_RELEASE);
            artWasDown = down;
        }
        triggerEdgeCount = 0;
        triggerEventObserved = false;
        // Only when no edge or event was seen and nothing is held, so the synthetic pair cannot
        // duplicate a press already sent.
        if (count == 0 && !captured && clicked && !triggerObservedDown && !artWasDown) {
            //A click seen only by the key mapping is sent as a full press and release.
            WeaponArtPacket.send(ArtInput.ART_PRESS);
            WeaponArtPacket.send(ArtInput.ART_RELEASE);
        }
    }

    /** Sends a release if the art trigger is held. */
    private static void releaseTrigger() {
        if (artWasDown) {
            artWasDown = false;
            WeaponArtPacket.send(ArtInput.ART_RELEASE);
        }
    }

    /** Sends one right-click art input per queued use press. */
    private static void pollRightClick(Minecraft mc, Player player) {
        boolean down = mc.options.keyUse.isDown();
        int presses = useEdges.poll(mc, down, canQueueUsePress(mc));
        useWasDown = down;
        for (int i = 0; i < presses; i++) sendRightClick(mc, player);
    }

    private static void sendRightClick(Minecraft mc, Player player) {
        // Use with a moon weapon in stance becomes ALT_CLICK; other items send RIGHT_CLICK only
        // when the player has an art.
        if (WeaponArts.isMoonWeapon(player.getMainHandItem())) {
            if (StanceTracker.isInStance(player)) {
                WeaponArtPacket.send(ArtInput.ALT_CLICK, 0);
            }
            return;
        }
        if (WeaponArts.artOf(player) != null) {
            WeaponArtPacket.send(ArtInput.RIGHT_CLICK, heldDirections(mc));
        }
    }

    private static boolean physicalAttackDown(Minecraft mc) {
        InputConstants.Key key = mc.options.keyAttack.getKey();
        long window = mc.getWindow().getWindow();
        if (key.getType() == InputConstants.Type.MOUSE)
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        // Reads GLFW directly; an unbound key (UNKNOWN) never counts as down.
        return key.getValue() != InputConstants.UNKNOWN.getValue()
                && GLFW.glfwGetKey(window, key.getValue()) == GLFW.GLFW_PRESS;
    }

    /** Bitmask of held movement keys: forward 1, back 2, left 4, right 8. */
    private static int heldDirections(Minecraft mc) {
        int dirs = 0;
        if (mc.options.keyUp.isDown()) dirs |= 1;
        if (mc.options.keyDown.isDown()) dirs |= 2;
        if (mc.options.keyLeft.isDown()) dirs |= 4;
        if (mc.options.keyRight.isDown()) dirs |= 8;
        return dirs;
    }
}
