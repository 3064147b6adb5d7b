/*
 * Builds REI recipe viewer categories and displays for Create machine recipes whose ids are in the
 * norlatix namespace. Each Kind holds a category id, title key, icon and row count.
 * registerCategories turns every Kind into a Category, and registerDisplays turns each matching
 * recipe into an Entry through a pattern switch. An Entry carries its Kind, column count and
 * optional caption. Category.setupDisplay reads those fields to place an input grid, an arrow and
 * a single row of outputs.
 */
package com.norlatix.client.compat;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.basic.BasicDisplay;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.forge.REIPluginClient;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * REI categories for Norlatix's own Create recipes: mechanical crafting, sequenced
 * assembly, mixing, spout filling and draining.
 */
@REIPluginClient
public final class ReiRecipes implements REIClientPlugin {
    /**
     * Layout sizes in pixels: SLOT is one item slot, PADDING sits above and below the content,
     * ARROW is the gap taken by the arrow widget, and LABEL is the extra height reserved for a
     * caption.
     */
    private static final int SLOT = 18;
    private static final int PADDING = 5;
    private static final int ARROW = 24;
    private static final int LABEL = 12;

    /**
     * The last argument is the category height in slot rows; seven rows give mechanical crafting a
     * display height of 18 * 7 + 10 = 136.
     */
    private static final Kind MECHANICAL =
            new Kind("mechanical_crafting", AllBlocks.MECHANICAL_CRAFTER, 7);
    private static final Kind SEQUENCED =
            new Kind("sequenced_assembly", AllItems.PRECISION_MECHANISM, 2);
    private static final Kind MIXING =
            new Kind("mixing", AllBlocks.MECHANICAL_MIXER, 3);
    private static final Kind FILLING =
            new Kind("spout_filling", AllBlocks.SPOUT, 1);
    private static final Kind DRAINING =
            new Kind("draining", AllBlocks.ITEM_DRAIN, 1);

    /**
     * Categories are registered in this list's order.
     */
    private static final List<Kind> KINDS = List.of(MECHANICAL, SEQUENCED, MIXING, FILLING, DRAINING);

    @Override
    public void registerCategories(CategoryRegistry registry) {
        for (var kind : KINDS) {
            registry.add(new Category(kind));
            // The Kind's icon block or item is also registered as the workstation for its
            // category.
            registry.addWorkstations(kind.id(), EntryStacks.of(kind.icon()));
        }
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        for (RecipeHolder<?> holder : registry.getRecipeManager().getRecipes()) {
            // Recipes from any other namespace are skipped, so Create's own recipes get no
            // duplicate displays here.
            if (!holder.id().getNamespace().equals("norlatix")) continue;
            // entry returns null for recipe types with no Kind, and those are not added.
            var display = entry(holder.value());
            if (display != null) registry.add(display);
        }
    }

    private static Entry entry(Object recipe) {
        return switch (recipe) {
            // Mechanical crafting uses the recipe's own width as the grid column count, so its
            // ingredients keep their shaped layout.
            case MechanicalCraftingRecipe crafting -> new Entry(MECHANICAL,
                    EntryIngredients.ofIngredients(crafting.getIngredients()),
                    List.of(EntryIngredients.of(crafting.getResultItem(BasicDisplay.registryAccess()))),
                    crafting.getWidth(), null);
            case SequencedAssemblyRecipe sequence -> sequenced(sequence);
            case MixingRecipe mixing -> processing(MIXING, mixing);
            case FillingRecipe filling -> processing(FILLING, filling);
            case EmptyingRecipe emptying -> processing(DRAINING, emptying);
            default -> null;
        };
    }

    /**
     * Flattens an assembly sequence into one input list: the starting ingredient first, then each
     * step's extra items and fluids in step order, shown four per row.
     */
    private static Entry sequenced(SequencedAssemblyRecipe recipe) {
        var inputs = new ArrayList<EntryIngredient>();
        inputs.add(EntryIngredients.ofIngredient(recipe.getIngredient()));
        for (SequencedRecipe<?> step : recipe.getSequence()) {
            // each step also accepts the transitional item; only the extra ingredients are listed
            for (Ingredient ingredient : step.getRecipe().getIngredients()) {
                // Ingredients matching the transitional item are left out, since that item is
                // carried from step to step.
                if (!ingredient.test(recipe.getTransitionalItem())) {
                    inputs.add(EntryIngredients.ofIngredient(ingredient));
                }
            }
            for (SizedFluidIngredient fluid : step.getRecipe().getFluidIngredients()) {
                inputs.add(fluid(fluid));
            }
        }
        // The repeat caption appears only when the sequence runs more than once; with one loop the
        // note is null and no label is drawn.
        return new Entry(SEQUENCED, inputs,
                List.of(EntryIngredients.of(recipe.getResultItem(BasicDisplay.registryAccess()))), 4,
                recipe.getLoops() > 1
                        ? Component.translatable("create.recipe.assembly.repeat", recipe.getLoops())
                        : null);
    }

    private static Entry processing(Kind kind, ProcessingRecipe<?, ?> recipe) {
        // Item ingredients come first and fluid ingredients follow, so fluids fill the grid after
        // the items.
        var inputs = new ArrayList<EntryIngredient>(EntryIngredients.ofIngredients(recipe.getIngredients()));
        for (SizedFluidIngredient fluid : recipe.getFluidIngredients()) {
            inputs.add(fluid(fluid));
        }
        var outputs = new ArrayList<EntryIngredient>();
        // Outputs are item results followed by fluid results, each shown as its own output slot.
        for (ProcessingOutput output : recipe.getRollableResults()) {
            outputs.add(EntryIngredients.of(output.getStack()));
        }
        for (FluidStack fluid : recipe.getFluidResults()) {
            outputs.add(EntryIngredients.of(fluid.getFluid(), fluid.getAmount()));
        }
        return new Entry(kind, inputs, outputs, 3, null);
    }

    /**
     * Puts every fluid the sized ingredient accepts into one slot entry, each carrying the
     * ingredient's amount.
     */
    private static EntryIngredient fluid(SizedFluidIngredient ingredient) {
        return EntryIngredient.of(Arrays.stream(ingredient.getFluids())
                .map(stack -> EntryStacks.of(stack.getFluid(), stack.getAmount())).toList());
    }

    /** One display: inputs laid out in a grid of {@code columns}, with an optional caption below. */
    private static final class Entry extends BasicDisplay {
        final Kind kind;
        /**
         * Number of input slots per grid row; setupDisplay divides by it to find the row and
         * column of each input.
         */
        final int columns;
        /**
         * Caption drawn under the slots, or null for none.
         */
        final Component note;

        Entry(Kind kind, List<EntryIngredient> inputs, List<EntryIngredient> outputs,
              int columns, Component note) {
            super(inputs, outputs);
            this.kind = kind;
            this.columns = columns;
            this.note = note;
        }

        @Override
        public CategoryIdentifier<?> getCategoryIdentifier() {
            return kind.id();
        }
    }

    private record Category(Kind kind) implements DisplayCategory<Entry> {
        @Override
        public CategoryIdentifier<? extends Entry> getCategoryIdentifier() {
            return kind.id();
        }

        @Override
        public Component getTitle() {
            return Component.translatable(kind.title());
        }

        @Override
        public Renderer getIcon() {
            return EntryStacks.of(kind.icon());
        }

        @Override
        public int getDisplayHeight() {
            // Example: mixing is 18 * 3 + 10 = 64 pixels high, and sequenced assembly is 18 * 2 +
            // 10 + 12 = 58, which includes the caption space.
            return SLOT * kind.rows() + (PADDING * 2) + (kind == SEQUENCED ? LABEL : 0);
        }

        @Override
        public List<Widget> setupDisplay(Entry display, Rectangle bounds) {
            var widgets = new ArrayList<Widget>();
            widgets.add(Widgets.createRecipeBase(bounds));

            var ingredients = display.getInputEntries();
            var results = display.getOutputEntries();
            // Rounds up, so seven inputs in three columns take three rows.
            var inputRows = Mth.positiveCeilDiv(ingredients.size(), display.columns);

            // inputs, arrow and outputs centered horizontally; the input grid centered on the row band
            var width = display.columns * SLOT + ARROW + results.size() * SLOT;
            // Example: a three-column mixing display with one output is 54 + 24 + 18 = 96 wide, so
            // left is 48 pixels left of the center.
            var left = bounds.getCenterX() - width / 2;
            // Vertical center of the slot band. For mixing that is bounds.y + 5 + 27, and the
            // arrow and outputs align to it.
            var middle = bounds.y + PADDING + kind.rows() * SLOT / 2;
            // With two input rows, top is one slot above middle, so the grid sits evenly around
            // the band's center.
            var top = middle - inputRows * SLOT / 2;

            for (var i = 0; i < ingredients.size(); i++) {
                // The index is split into column (i % columns) and row (i / columns). Example:
                // with four columns, input 5 goes in column 1 of row 1.
                var slot = new Point(left + i % display.columns * SLOT + 1,
                        top + i / display.columns * SLOT + 1);
                widgets.add(Widgets.createSlot(slot).entries(ingredients.get(i)).markInput());
            }

            var arrowX = left + display.columns * SLOT;
            // The arrow starts right after the input grid, 8 pixels above middle, so it is
            // centered on the band.
            widgets.add(Widgets.createArrow(new Point(arrowX, middle - 8)));

            for (var i = 0; i < results.size(); i++) {
                // All outputs sit in one row after the arrow, whatever their count.
                var slot = new Point(arrowX + ARROW + i * SLOT + 1, middle - 8);
                widgets.add(Widgets.createSlot(slot).entries(results.get(i)).markOutput());
            }

            if (display.note != null) {
                // The label is centered horizontally and placed in the LABEL strip at the bottom
                // of the bounds, 15 pixels above the bottom edge.
                widgets.add(Widgets.createLabel(
                                new Point(bounds.getCenterX(), bounds.getMaxY() - PADDING - LABEL + 2),
                                display.note)
                        .noShadow().color(0xFF404040, 0xFFBBBBBB));
            }

            return widgets;
        }
    }

    /** {@code rows} is the display height in slots. */
    private record Kind(CategoryIdentifier<Entry> id, String title, ItemLike icon, int rows) {
        Kind(String path, ItemLike icon, int rows) {
            // The namespace is fixed to norlatix, and the title key is built as create.recipe.
            // plus the path.
            this(CategoryIdentifier.of("norlatix", path), "create.recipe." + path, icon, rows);
        }
    }
}
