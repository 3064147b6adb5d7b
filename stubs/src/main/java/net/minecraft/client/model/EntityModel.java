// Stand-in for the host class net.minecraft.client.model.EntityModel (not served by any registry): a model posed from an entity.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
}
