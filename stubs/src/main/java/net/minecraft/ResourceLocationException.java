// Stand-in for the host class net.minecraft.ResourceLocationException: an invalid resource location.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
