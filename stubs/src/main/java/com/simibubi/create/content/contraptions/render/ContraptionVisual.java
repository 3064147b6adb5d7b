// Stand-in for the host class com.simibubi.create.content.contraptions.render.ContraptionVisual (not served by any registry).
package com.simibubi.create.content.contraptions.render;

public class ContraptionVisual {
}
