// Stand-in for the host class net.createmod.catnip.config.ui.SubMenuConfigScreen (not served by any registry).
package net.createmod.catnip.config.ui;

public class SubMenuConfigScreen {
}
