package com.norlatix.client.netrunning;

import com.norlatix.client.hud.HudElement;
import com.norlatix.client.hud.HudLayout;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.EffectiveHealth;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.InstalledImplant;
import com.norlatix.cyberware.KiroshiOptics;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.humanity.Humanity;
import com.norlatix.netrunning.TakeControl;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.foundation.gui.RemovedGuiUtils;
import com.simibubi.create.infrastructure.config.AllConfigs;
import com.simibubi.create.infrastructure.config.CClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.createmod.catnip.theme.Color;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ScanMode {
    private static final ResourceLocation VIGNETTE =
        ResourceLocation.withDefaultNamespace("textures/misc/vignette.png");
    private static final float VIGNETTE_STRENGTH = 0.32f;
    private static final int STICKY = 10, TOOLTIP_LIFT = 32, UNBOUNDED = 65536;

    private static Entity target;
    private static int sticky, hoverTicks;
    private static boolean returnToScan, scanForHacks;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ScanMode::tick);
        NeoForge.EVENT_BUS.addListener(ScanMode::vignette);
        NeoForge.EVENT_BUS.addListener(ScanMode::overlay);
        NeoForge.EVENT_BUS.addListener(ScanMode::goggleLayer);
    }

    public static boolean scanning() {
        LocalPlayer p = Minecraft.getInstance().player;
        // False while the Scanner is open, so tick() drops the lock and target() returns null for
        // that time.
        return p != null && ImplantEffects.scanning(p) && !Scanner.active();
    }

    /** True while the optical scan or the Scanner is active; drives the vignette. */
    public static boolean eyesOn() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && (ImplantEffects.scanning(p) || Scanner.active());
    }

    public static Entity target() {
        // The stored target can die or be removed between ticks, so it is rechecked on every read.
        return scanning() && target != null && target.isAlive() && !target.isRemoved() ? target : null;
    }

    /** Toggles the Scanner; closing it clicks if an optical scan was already running before it opened. */
    public static void cycle() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        if (Scanner.active()) {
            Scanner.close();
            if (returnToScan) click(1.2f);
            returnToScan = false;
            return;
        }
        // Remember whether the optical scan was already on, so closing the Scanner clicks only in
        // that case.
        returnToScan = ImplantEffects.scanning(p);
        // Not scanning yet but optics are installed: start the optical scan for the Scanner's duration;
        // tick() stops it again once the Scanner closes.
        if (!returnToScan && ImplantEffects.hasOptics(p)) {
            toggleScan();
            scanForHacks = true;
        }
        Scanner.toggle();
    }

    private static void toggleScan() {
        PacketDistributor.sendToServer(new ImplantPackets.Activate(ImplantAbility.OPTICAL_SCAN.ordinal()));
    }

    private static void click(float pitch) {
        Minecraft.getInstance().getSoundManager()
            .play(SimpleSoundInstance.forUI(AllSoundEvents.CONTROLLER_CLICK.getMainEvent(), pitch, 0.6f));
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Stop the scan that cycle() started once the Scanner has closed.
        if (scanForHacks && !Scanner.active()) {
            scanForHacks = false;
            // Only toggle when the scan is still on; toggleScan flips state, so sending it while
            // off would start a new scan.
            if (mc.player != null && ImplantEffects.scanning(mc.player)) toggleScan();
        }
        if (mc.player == null || mc.level == null || !scanning()) {
            target = null;
            hoverTicks = 0;
            return;
        }
        Entity aimed = aim(mc.player);
        if (aimed != null) {
            // Switching to a different entity restarts the tooltip fade.
            if (aimed != target) hoverTicks = 0;
            target = aimed;
            sticky = STICKY;
        } else if (target != null && --sticky <= 0) {
            target = null;
            hoverTicks = 0;
        }
        // Hover time drives the tooltip fade-in.
        if (target != null) hoverTicks++;
    }

    private static boolean visible(Player p, Vec3 eye, Entity e) {
        // Not possessing anything: vanilla line of sight from the player.
        if (!TakeControl.active(p)) return p.hasLineOfSight(e);
        // Possessing: ray from the camera eye to the target's centre, blocked by block colliders.
        BlockHitResult hit = p.level().clip(new ClipContext(
            eye, e.getBoundingBox().getCenter(),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, p));
        // MISS means the ray reached the target's centre without hitting a block collider.
        return hit.getType() == HitResult.Type.MISS;
    }

    private static Entity aim(Player p) {
        Minecraft mc = Minecraft.getInstance();
        // Scan reach is 32 blocks along the look line; the search box spans eye to end, padded by
        // 2.
        Vec3 eye = TakeControlClient.eye(p), look = TakeControlClient.look(p), end = eye.add(look.scale(32.0));
        Entity best = null;
        double bestScore = Double.MAX_VALUE, heldScore = Double.MAX_VALUE;
        // The query excludes p itself, which is why the possessing case adds the player back
        // below.
        ArrayList<Entity> candidates = new ArrayList<>(mc.level.getEntities(p, new AABB(eye, end).inflate(2),
            e -> e instanceof LivingEntity l && l.isAlive()
                && !(e instanceof Player q && q.isSpectator())
                && !e.isInvisibleTo(p)
                && visible(p, eye, e)));
        // While possessing, the player's own body can be scanned too.
        if (TakeControl.active(p)) candidates.add(p);
        for (Entity e : candidates) {
            Vec3 centre = e.getBoundingBox().getCenter();
            double forward = centre.subtract(eye).dot(look);
            // Anything at or behind the eye plane is skipped; forward is the centre's projection
            // onto the look vector.
            if (forward <= 0) continue;
            // Generous like a weapon sight: a skinny target is hard to track otherwise. Must still be
            // roughly on the sight line, and the score below favours the closer of two that overlap.
            AABB box = e.getBoundingBox().inflate(0.25 + forward * 0.02);
            if (!box.contains(eye) && box.clip(eye, end).isEmpty()) continue;
            double off = centre.subtract(eye.add(look.scale(forward))).length();
            // How far from dead-centre, with closeness as the tiebreak (small) - small targets are hard to
            // point at, so dead-centre should beat marginally-closer.
            double score = off / Math.max(0.5, e.getBbWidth()) * 4.0 + forward * 0.05;
            if (e == target) heldScore = score;
            if (score < bestScore) { bestScore = score; best = e; }
        }
        // Keep the current lock unless another candidate scores clearly better.
        return heldScore < Double.MAX_VALUE && bestScore > heldScore * 0.6 ? target : best;
    }

    private static void vignette(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null || !eyesOn()) return;
        GuiGraphics g = event.getGuiGraphics();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Darkens rather than paints: the framebuffer is multiplied by (1 - texel * 0.32). A fully
        // bright texel leaves 68% of the scene.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ZERO,
            GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        g.setColor(VIGNETTE_STRENGTH, VIGNETTE_STRENGTH, VIGNETTE_STRENGTH, 1f);
        // Drawn at z -90 so the rest of the HUD renders over it.
        g.blit(VIGNETTE, 0, 0, -90, 0, 0, g.guiWidth(), g.guiHeight(), g.guiWidth(), g.guiHeight());
        // Colour, blend, depth mask and depth test are restored so later GUI drawing is
        // unaffected.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    // Hide Create's goggle tooltip while a target is locked, so it doesn't overlap the scan info.
    private static void goggleLayer(RenderGuiLayerEvent.Pre event) {
        if (target() != null && event.getName().getNamespace().equals("create")
            && event.getName().getPath().equals("goggle_info")) {
            event.setCanceled(true);
        }
    }

    private static void overlay(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null) return;
        // The scan info is placed through the shared HUD layout.
        HudLayout.draw(event.getGuiGraphics(), HudElement.SCAN, event.getPartialTick().getGameTimeDeltaPartialTick(false), false);
    }

    /**
     * Draws the scan-info tooltip for the locked target (or the local player in preview): the icon, then
     * the stat lines. Returns the drawn box, or null when there is nothing to show.
     */
    public static HudElement.Box info(GuiGraphics g, float partialTick, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        // Preview shows the local player, so the layout can be placed without a target.
        LivingEntity living = preview ? mc.player : (target() instanceof LivingEntity l ? l : null);
        if (living == null) return null;
        Font font = mc.font;
        List<Component> tooltip = lines(living);
        int textWidth = 0;
        for (Component line : tooltip) textWidth = Math.max(textWidth, font.width(line));
        // 8 pixels for the first line, then a 2-pixel gap and 10 per further line. Four lines give
        // 8 + 2 + 30 = 40.
        int tooltipHeight = 8 + (tooltip.size() > 1 ? 2 + (tooltip.size() - 1) * 10 : 0);

        CClient cfg = AllConfigs.client();
        // Fades in over the first 24 ticks of hovering; always fully shown in preview.
        float fade = preview ? 1f : Mth.clamp((hoverTicks + partialTick) / 24f, 0f, 1f);
        boolean custom = cfg.overlayCustomColor.get();
        Color background = custom ? new Color(cfg.overlayBackgroundColor.get()) : BoxElement.COLOR_VANILLA_BACKGROUND.scaleAlpha(0.75f);
        // Copied so that scaleAlpha below does not change the shared vanilla border colours.
        Color top = custom ? new Color(cfg.overlayBorderColorTop.get()) : BoxElement.COLOR_VANILLA_BORDER.getFirst().copy();
        Color bottom = custom ? new Color(cfg.overlayBorderColorBot.get()) : BoxElement.COLOR_VANILLA_BORDER.getSecond().copy();

        PoseStack pose = g.pose();
        pose.pushPose();
        // Box and icon share the pose: slide in from the right while fading, then lift by the tooltip offset.
        if (fade < 1) {
            // Cubic ease-out: at fade 0.5 the offset is 0.125 * 8 = 1 pixel.
            pose.translate(Math.pow(1f - fade, 3.0) * 8.0, 0, 0);
            background.scaleAlpha(fade);
            top.scaleAlpha(fade);
            bottom.scaleAlpha(fade);
        }
        pose.translate(0, -TOOLTIP_LIFT, 0);

        GuiGameElement.of(icon(living)).at(10, 16, 450).render(g);
        RemovedGuiUtils.drawHoveringText(g, tooltip, 0, TOOLTIP_LIFT, UNBOUNDED, UNBOUNDED, -1,
            background.getRGB(), top.getRGB(), bottom.getRGB(), font);
        pose.popPose();
        // These offsets mirror the icon at (10, 16) and the lifted box; change them together with
        // the drawing above.
        return new HudElement.Box(8, -17, 16 + textWidth, tooltipHeight - 7);
    }

    /** The stat lines shown for a scanned entity. */
    public static List<Component> lines(LivingEntity e) {
        List<Component> lines = new ArrayList<>();
        lines.add(indent(0).append(e.getDisplayName().copy().withStyle(ChatFormatting.WHITE)));
        lines.add(row("health", Component.literal(number(e.getHealth()) + " / " + number(e.getMaxHealth()))));
        float ehp = EffectiveHealth.of(e);
        // An infinite effective health is shown as ∞ instead of a number.
        lines.add(row("ehp", Component.literal(Float.isInfinite(ehp) ? "∞" : number(ehp))));
        if (e instanceof Player p) {
            double humanity = Humanity.view(p).humanity();
            // The small epsilon stops float noise from rounding up. 42.0000001 shows 42%, 41.2
            // shows 42%.
            lines.add(row("humanity", Component.literal(String.format(Locale.ROOT, "%.0f%%", Math.ceil(humanity - 1e-6)))));
            List<InstalledImplant> systems = SandevistanImplant.slots(p).slots().stream().filter(InstalledImplant::installed).toList();
            // With no installed system a single "none" row still appears, so the OS line is always
            // present.
            if (systems.isEmpty()) {
                lines.add(row("os", implant(ItemStack.EMPTY)));
            } else {
                for (InstalledImplant system : systems) {
                    lines.add(row("os", implant(system.item())));
                }
            }
            lines.add(indent(0).append(Component.translatable("screen.norlatix.scan.arms").withStyle(ChatFormatting.GRAY)));
            for (HumanoidArm side : new HumanoidArm[] { HumanoidArm.RIGHT, HumanoidArm.LEFT }) {
                lines.add(indent(1)
                    .append(Component.translatable(side == HumanoidArm.RIGHT
                        ? "screen.norlatix.arm_right" : "screen.norlatix.arm_left").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(implant(ArmImplants.get(p, side).item())));
            }
        }
        return lines;
    }

    // A grey translated label followed by a white value.
    private static MutableComponent row(String key, Component value) {
        return indent(0).append(Component.translatable("screen.norlatix.scan." + key).withStyle(ChatFormatting.GRAY))
            .append(Component.literal(" ")).append(value.copy().withStyle(ChatFormatting.WHITE));
    }

    private static Component implant(ItemStack item) {
        return item.isEmpty()
            ? Component.translatable("screen.norlatix.scan.none").withStyle(ChatFormatting.DARK_GRAY)
            : item.getHoverName().copy().withStyle(ChatFormatting.WHITE);
    }

    // Pads to the pixel width of (4 + level) four-pixel spaces, measured with the current font's space width.
    private static MutableComponent indent(int level) {
        Font font = Minecraft.getInstance().font;
        int spaces = 4 + level;
        int width = font.width(" ");
        // With a font whose space is 3 pixels wide, level 0 needs ceil(16 / 3) = 6 spaces.
        return Component.literal(" ".repeat(width == 4 ? spaces : Mth.ceil(4f * spaces / width)));
    }

    private static String number(float value) {
        // Values within 0.05 of a whole number print as integers. 19.96 gives "20", 19.94 gives
        // "19.9".
        return Math.abs(value - Math.round(value)) < .05 ? Integer.toString(Math.round(value))
            : String.format(Locale.ROOT, "%.1f", value);
    }

    private static ItemStack icon(LivingEntity e) {
        if (e instanceof Player p) {
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.set(DataComponents.PROFILE, new ResolvableProfile(p.getGameProfile()));
            return head;
        }
        SpawnEggItem egg = SpawnEggItem.byId(e.getType());
        if (egg != null) return new ItemStack(egg);
        // No spawn egg: show the viewer's installed optic, or the base Kiroshi optics if none is installed.
        LocalPlayer me = Minecraft.getInstance().player;
        Implant optic = me == null ? null : KiroshiOptics.installed(me);
        return (optic != null ? optic : Implant.KIROSHI_OPTICS).stack();
    }
}
