// Stand-in for the host class com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity (not served by any registry).
package com.simibubi.create.content.redstone.link.controller;

public class LecternControllerBlockEntity {
}
