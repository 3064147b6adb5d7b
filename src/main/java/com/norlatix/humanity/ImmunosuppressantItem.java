package com.norlatix.humanity;

import com.norlatix.config.NorlatixConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A syringe holding one immunosuppressant dose. Use injects the holder; sneak-use on another player injects
 *  them. Each landed dose suppresses Humanity by the grade's removal, deals reaction damage per point removed,
 *  plays a cue and notifies both players. */
public final class ImmunosuppressantItem extends Item {
    /** Damage type of the injection reaction. */
    public static final ResourceKey<DamageType> REACTION = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norlatix", "immunosuppressant"));

    /** Reaction damage dealt to the target per point of Humanity removed. */
    public static final double REACTION_PER_LOSS = 0.05;

    /**
     * Counts characters, not rendered width.
     */
    private static final int MAX_LINE_LENGTH = 42;
    private static final Style DESCRIPTION_STYLE = Style.EMPTY.withItalic(false).withColor(ChatFormatting.GRAY);
    /** Grade of the dose this item carries. */
    public final Suppression.Grade grade;

    public ImmunosuppressantItem(Suppression.Grade grade, Properties properties) {
        super(properties);
        this.grade = grade;
    }

    /** Starts injecting the holder; the dose itself lands later through {@link #inject}. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player user, InteractionHand hand) {
        var stack = user.getItemInHand(hand);
        // Only the server can refuse, when beginSelf declines to start; the client always reports
        // success.
        if (!level.isClientSide() && user instanceof net.minecraft.server.level.ServerPlayer player
                && !SyringeInjection.beginSelf(player, hand)) {
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Sneak-inject a player; without sneaking the interaction passes through. */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player user,
                                                  LivingEntity target, InteractionHand hand) {
        // Passing rather than failing lets other handling of a plain right-click go ahead.
        if (!user.isShiftKeyDown()) return InteractionResult.PASS;
        if (!(target instanceof net.minecraft.world.entity.player.Player)) return InteractionResult.FAIL;
        // The client cannot know whether the server will accept, so it reports success and leaves
        // the decision to the server.
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        if (user instanceof net.minecraft.server.level.ServerPlayer player
                && SyringeInjection.beginOther(player, target, hand)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }

    /** Applies the dose to the target: suppresses Humanity, plays the cue, deals reaction damage and notifies
     *  both players. Returns false when nothing was injected. */
    public boolean inject(ServerPlayer user, LivingEntity target, ItemStack stack) {
        // Checked when the dose lands, not when the injection starts, so disabling Humanity in
        // between means nothing is injected.
        if (!NorlatixConfig.humanityEnabled()) return false;
        if (!(target instanceof Player player)) return false;
        // Suppression runs before the damage so the reaction scales with the amount actually
        // removed, not the grade's nominal removal.
        var loss = Humanity.suppress(player, grade);
        if (target instanceof ServerPlayer patient) {
            patient.serverLevel().playSound(null, patient.getX(), patient.getEyeY(), patient.getZ(),
                    SoundEvents.EVOKER_HURT, SoundSource.PLAYERS, 0.9F, 0.85F);
            // For example, 40 points removed gives 40 * 0.05 = 2.0 damage.
            float reaction = (float) (loss.removed() * REACTION_PER_LOSS);
            // Nothing removed means no damage, and a dead patient is never hurt again.
            if (reaction > 0F && patient.isAlive()) {
                patient.invulnerableTime = 0; // Clear invulnerability frames so the reaction always lands.
                patient.hurt(new DamageSource(patient.level().registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(REACTION)), reaction);
            }
        }
        HumanityPackets.send(user, new HumanityPackets.Notice(HumanityPackets.Notice.APPLIED, loss.removed()));
        // On self-injection the target is the user, so the peer check stops a second notice going
        // to the same player.
        if (target instanceof ServerPlayer peer && peer != user) {
            HumanityPackets.send(peer, new HumanityPackets.Notice(HumanityPackets.Notice.APPLIED, loss.removed()));
        }
        // True even when nothing was removed; callers learn only that the dose landed on a player.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // protection() is in ticks; dividing by 20 gives whole seconds and drops any partial
        // second.
        for (String line : wrap(Component.translatable(getDescriptionId() + ".description",
                format(grade.removal()),
                formatTime(grade.protection() / 20),
                format(grade.returnPerSecond())).getString())) {
            tooltip.add(Component.literal(line).setStyle(DESCRIPTION_STYLE));
        }
        tooltip.add(Component.empty());

        tooltip.add(label("tooltip.norlatix.immunosuppressant.suppressed", ChatFormatting.LIGHT_PURPLE)
                .append(value(format(grade.removal()) + "%")));
        tooltip.add(label("tooltip.norlatix.immunosuppressant.suppression_time", ChatFormatting.GREEN)
                .append(value(formatTime(grade.protection() / 20))));
        tooltip.add(label("tooltip.norlatix.immunosuppressant.rebound_rate", ChatFormatting.RED)
                .append(value(format(grade.returnPerSecond()) + "% "))
                .append(Component.translatable("tooltip.norlatix.immunosuppressant.per_second")
                        .withStyle(ChatFormatting.GRAY)));
        tooltip.add(label("tooltip.norlatix.immunosuppressant.injection_damage", ChatFormatting.DARK_RED)
                .append(value("0.25 "))
                .append(Component.translatable("tooltip.norlatix.immunosuppressant.hearts_per_suppressed")
                        .withStyle(ChatFormatting.GRAY)));
        // Only MILITARY gets the "ends" line; every other grade shows the "keeps" line.
        tooltip.add(Component.translatable(grade == Suppression.Grade.MILITARY
                ? "tooltip.norlatix.immunosuppressant.ends_cyberpsycho"
                : "tooltip.norlatix.immunosuppressant.keeps_cyberpsycho")
                .withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.empty());

        tooltip.add(Component.translatable("tooltip.norlatix.immunosuppressant.redose_note")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.norlatix.immunosuppressant.temporary_note")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Greedy word wrap to MAX_LINE_LENGTH on plain spaces. Never splits a word, so a longer word gets a line
     *  of its own. */
    static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();

        // An empty string yields an empty list, and runs of spaces produce empty words that come
        // through as extra spaces.
        for (String word : text.split(" ")) {
            if (line.isEmpty()) {
                line.append(word);
            } else if (line.length() + 1 + word.length() <= MAX_LINE_LENGTH) {
                line.append(' ').append(word);
            } else {
                lines.add(line.toString());
                line = new StringBuilder(word);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    private static MutableComponent label(String key, ChatFormatting color) {
        return Component.translatable(key).withStyle(color).append(Component.literal(": ").withStyle(ChatFormatting.GRAY));
    }

    private static MutableComponent value(String value) {
        return Component.literal(value).withStyle(ChatFormatting.WHITE);
    }

    /** Whole numbers without decimals, anything else with one (60, 0.7). */
    static String format(double value) {
        // The 1e-6 tolerance lets a value such as 59.9999999 print as "60"; other values round to
        // one decimal, e.g. 0.66 prints as "0.7".
        return Math.abs(value - Math.rint(value)) < 1e-6
                ? String.format(Locale.ROOT, "%.0f", value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /** Whole minutes as minutes, anything else as seconds (42m, 90s). */
    static String formatTime(int seconds) {
        // 2520 gives "42m", 90 gives "90s" rather than a mixed form, and 0 gives "0m".
        return seconds % 60 == 0 ? (seconds / 60) + "m" : seconds + "s";
    }

    /** Ticks as M:SS, partial seconds rounded up. */
    public static String clock(int ticks) {
        // Adding 19 before dividing rounds up, so 21 ticks is 2 seconds ("0:02"); negative ticks
        // read as 0.
        int seconds = (Math.max(0, ticks) + 19) / 20;
        return (seconds / 60) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
    }
}
