// Stand-in for Iron's Spellbooks: a spell type, registered in SpellRegistry.
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;
import java.util.Optional;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public boolean requiresLearning() {
        return false;
    }

    public boolean isEnabled() {
        // Reads the default config; the mod reads the server spell config, where a spell can be
        // turned off.
        return getDefaultConfig().enabled;
    }

    public AnimationHolder getCastStartAnimation() {
        return AnimationHolder.none();
    }

    public AnimationHolder getCastFinishAnimation() {
        return AnimationHolder.none();
    }

    public Optional<SoundEvent> getCastStartSound() {
        return Optional.empty();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    public MutableComponent getDisplayName(Player player) {
        ResourceLocation id = getSpellResource();
        return Component.translatable("spell." + id.getNamespace() + "." + id.getPath());
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public int getManaCost(int spellLevel) {
        return baseManaCost + manaCostPerLevel * (spellLevel - 1);
    }

    /** Refuses a mana-paid cast the caster cannot afford. */
    public CastResult canBeCastedBy(int spellLevel, CastSource source, MagicData data, Player player) {
        // Only mana is checked here; the mod also refuses a cast while the spell is on cooldown.
        if (source.consumesMana() && data.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.literal("Not enough mana to cast " + getSpellId()));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
    }

    /** Host entry: checks, pays the mana (synced to the caster), then casts. */
    public CastResult attemptCast(Level level, int spellLevel, Player player, CastSource source) {
        MagicData data = MagicData.getPlayerMagicData(player);
        CastResult result = canBeCastedBy(spellLevel, source, data, player);
        if (!result.isSuccess()) return result;
        if (source.consumesMana() && getManaCost(spellLevel) > 0) {
            data.setMana(data.getMana() - getManaCost(spellLevel));
            if (player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new SyncManaPacket(data));
            }
        }
        // The cast runs at once here, with no cooldown started and no casting state kept, unlike
        // the mod's casting flow.
        onCast(level, spellLevel, player, source, data);
        return result;
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
