// Stand-in for the host class net.minecraft.client.model.Model (not served by any registry): a drawable model.
package net.minecraft.client.model;

public abstract class Model {
}
