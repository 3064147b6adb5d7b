/*
 * Reorganizes the creative inventory's implants tab into category sections with drawn banners.
 * Whenever the tab is selected or its contents are refreshed, the item list is replaced with the
 * layout from ImplantCreativeSections and the heading rows are stored. renderLabels then draws a
 * banner for each heading that falls within the five visible rows. Around a refresh, the top row
 * is saved at HEAD and restored at TAIL, so regrouping keeps the scroll position.
 */
package com.norlatix.mixin.client;

import com.norlatix.NorlatixTabs;
import com.norlatix.client.cyberware.ImplantCategoryBanner;
import com.norlatix.client.cyberware.ImplantCreativeSections;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class ImplantCreativeScreenMixin
        extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    @Shadow
    private static CreativeModeTab selectedTab;

    @Shadow
    private float scrollOffs;

    /**
     * Headings of the current layout. They are emptied for every other tab, so no banners from the
     * implants tab are drawn there.
     */
    @Unique
    private List<ImplantCreativeSections.Heading> chrome$headings = List.of();

    /**
     * Top visible row, saved at HEAD of refreshCurrentTabContents and read back at TAIL.
     */
    @Unique
    private int chrome$refreshRow;

    protected ImplantCreativeScreenMixin(
            CreativeModeInventoryScreen.ItemPickerMenu menu,
            Inventory playerInventory,
            Component title
    ) {
        super(menu, playerInventory, title);
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void chrome$sections(CreativeModeTab tab, CallbackInfo ci) {
        chrome$padSections();
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void chrome$refreshSections(Collection<ItemStack> items, CallbackInfo ci) {
        chrome$padSections();
        if (selectedTab != NorlatixTabs.IMPLANTS.get()) return;
        // Counts rows beyond the visible five. For example, 62 items fill 7 rows of 9, so overflow
        // is 2, and a saved row of 1 restores scrollOffs to 0.5.
        int overflow = Math.max(0,
                (int) Math.ceil(menu.items.size() / 9.0) - 5);
        scrollOffs = overflow == 0
                ? 0
                : Math.clamp(chrome$refreshRow / (float) overflow, 0, 1);
        menu.scrollTo(scrollOffs);
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("HEAD"))
    private void chrome$rememberRow(Collection<ItemStack> items, CallbackInfo ci) {
        int overflow = Math.max(0,
                (int) Math.ceil(menu.items.size() / 9.0) - 5);
        // Converts the scroll fraction to the nearest row index, using the item count from before
        // the list is rebuilt.
        chrome$refreshRow = Math.max(0, (int) (scrollOffs * overflow + 0.5));
    }

    /** Regroups the implants tab contents into category sections and records their headings. */
    @Unique
    private void chrome$padSections() {
        chrome$headings = List.of();
        if (selectedTab != NorlatixTabs.IMPLANTS.get()) return;
        // The layout reads menu.items, so it must be built before the list is cleared and
        // refilled.
        var layout = ImplantCreativeSections.layout(menu.items);
        menu.items.clear();
        menu.items.addAll(layout.items());
        chrome$headings = layout.headings();
        menu.scrollTo(scrollOffs);
    }

    @Inject(method = "renderLabels", at = @At("TAIL"))
    private void chrome$renderSections(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (selectedTab != NorlatixTabs.IMPLANTS.get()) return;
        int overflow = Math.max(0,
                (int) Math.ceil(menu.items.size() / 9.0) - 5);
        int top = Math.max(0, (int) (scrollOffs * overflow + 0.5));
        for (var heading : chrome$headings) {
            int row = heading.row() - top;
            if (row < 0 || row >= 5) continue;
            // Slot rows start 17 pixels down and are 18 apart, so a heading on visible row 2 is
            // drawn at y 53.
            int y = 17 + row * 18;
            ImplantCategoryBanner.render(graphics, this.font, 8, y, heading.category());
        }
    }
}
