// Stand-in for Minecraft: CommandSourceStack, who runs a command (entity, level, position, permission);
// the feedback it is sent is kept in order.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));

    public record Feedback(boolean success, Component message) {
    }

    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<Feedback> feedback;

    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.feedback = new ArrayList<>();
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * The allowLogging argument is ignored here; in Minecraft it decides whether a success message
     * is also broadcast to other operators and written to the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        feedback.add(new Feedback(true, message.get()));
    }

    public void sendFailure(Component message) {
        feedback.add(new Feedback(false, message));
    }

    /** Everything sent to this source, in order. */
    public List<Feedback> feedback() { return Collections.unmodifiableList(feedback); }
}
