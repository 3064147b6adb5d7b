/*
 * Renders the mantis blade, monowire and projectile launcher items through one shared renderer
 * that is created on first request. A reload listener empties both caches and reloads each kind's
 * rig JSON from the norlatix namespace. Poses are sampled lazily on first render, at time zero of
 * each kind's clip, and cached per kind. Each render maps the stack to a kind, looks up its rig
 * and pose, and hands them to the geometry fitter; the monowire gets a second pass for its glowing
 * tail.
 */
package com.norlatix.client.cyberware;

import com.norlatix.cyberware.CyberwareItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * The item renderer for the cyberware weapons: each weapon's rig, posed at the start of its
 * clip and fitted to the unit cube.
 */
public final class HardwareItems extends BlockEntityWithoutLevelRenderer {
	/**
	 * Filled only by the reload listener; a kind without an entry makes renderByItem draw nothing.
	 */
	private static final Map<HardwareItemGeometry.Kind, CyberwareRig> RIGS =
			new EnumMap<>(HardwareItemGeometry.Kind.class);
	/**
	 * Cleared with the rigs on reload, because each cached pose was sampled from the old rig's
	 * bone names.
	 */
	private static final Map<HardwareItemGeometry.Kind, Function<String, CyberwareRig.Transform>> POSES =
			new EnumMap<>(HardwareItemGeometry.Kind.class);

	public static void register(RegisterClientExtensionsEvent event) {
		IClientItemExtensions extensions = new IClientItemExtensions() {
			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// Built on first request, so the Minecraft instance's dispatcher and entity models
				// are only read once rendering starts.
				if (HardwareItems.instance == null) {
					HardwareItems.instance = new HardwareItems();
				}
				return HardwareItems.instance;
			}
		};

		event.registerItem(extensions,
				CyberwareItems.MANTIS_BLADES.get(),
				CyberwareItems.MONOWIRE.get(),
				CyberwareItems.PROJECTILE_LAUNCH_SYSTEM.get());
	}

	public static void registerReloads(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener((ResourceManagerReloadListener) resources -> {
			RIGS.clear();
			POSES.clear();
			// Every kind is loaded, so one missing rig fails the whole listener rather than
			// leaving a gap.
			for (HardwareItemGeometry.Kind kind : HardwareItemGeometry.Kind.values()) {
				try (InputStreamReader reader = new InputStreamReader(
						resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath("norlatix", kind.rig())).open(),
						StandardCharsets.UTF_8)) {
					RIGS.put(kind, CyberwareRig.load(reader));
				} catch (Exception error) {
					// Wraps any read or parse failure so the reload error names the kind that
					// failed.
					throw new IllegalStateException("Could not load the " + kind + " item rig", error);
				}
			}
		});
	}

	static HardwareItemGeometry.Kind kind(ItemStack stack) {
		if (stack.is(CyberwareItems.MANTIS_BLADES)) {
			return HardwareItemGeometry.Kind.MANTIS;
		}
		if (stack.is(CyberwareItems.MONOWIRE)) {
			return HardwareItemGeometry.Kind.MONOWIRE;
		}
		if (stack.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)) {
			return HardwareItemGeometry.Kind.LAUNCHER;
		}
		// Stacks of other items map to null, and renderByItem then draws nothing for them.
		return null;
	}

	private static HardwareItems instance;

	private HardwareItems() {
		super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		HardwareItemGeometry.Kind kind = kind(stack);
		CyberwareRig rig = kind == null ? null : RIGS.get(kind);
		if (rig == null) {
			return;
		}
		// When the clip is not found the mapping returns null, computeIfAbsent stores nothing, and
		// the lookup is tried again on the next render.
		Function<String, CyberwareRig.Transform> animation = POSES.computeIfAbsent(kind, spec -> {
			Animation clip =
					PlayerAnimResources
							.getAnimationOptional(ResourceLocation.fromNamespaceAndPath("norlatix", spec.clip()))
							.orElse(null);
			return clip == null ? null : HardwareItemGeometry.pose(clip, 0,
					rig.bones().stream().map(CyberwareRig.Bone::name).toList());
		});
		animation = animation == null ? bone -> CyberwareRig.Transform.IDENTITY : animation;
		// The glow consumer is null here, so this pass skips the wire tail.
		HardwareItemGeometry.draw(kind, rig, animation, pose,
				buffers.getBuffer(RenderType.entityCutoutNoCull(
						ImplantTint.base(kind.implant()))),
				null, light, overlay);
		// The hardware pass goes into a throwaway Bounds, so only the wire tail reaches the GUI
		// buffer, fitted with the same scale as the first pass.
		if (kind == HardwareItemGeometry.Kind.MONOWIRE) {
			HardwareItemGeometry.draw(kind, rig, animation, pose, new HardwareItemGeometry.Bounds(),
					buffers.getBuffer(RenderType.gui()), light, overlay);
		}
	}
}
