// Stand-in for the host class punchy.api.PunchyApi (not served by any registry).
package punchy.api;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class PunchyApi {
    public static final Map<String, BooleanSupplier> DISABLED = new HashMap<>(), MINECRAFT_HANDS = new HashMap<>();
    public static final Map<String, Predicate<ItemStack>> MINECRAFT_ITEMS = new HashMap<>();

    public static void disable(String modId, BooleanSupplier condition) { DISABLED.put(modId, condition); }
    public static void useMinecraftHands(String modId, BooleanSupplier condition) { MINECRAFT_HANDS.put(modId, condition); }
    public static void leaveItemsToMinecraft(String modId, Predicate<ItemStack> condition) { MINECRAFT_ITEMS.put(modId, condition); }
}
