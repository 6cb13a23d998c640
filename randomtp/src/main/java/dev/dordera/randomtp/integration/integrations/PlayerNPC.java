/*
 * Connects the random teleport plugin to the NPC library. On load it registers with the library,
 * registers itself as an event listener, and builds the six built-in skins. One second later it
 * fills the npcs map from the config section under PATH_PREFIX. Creating or removing an NPC edits
 * that config and then calls loadNPCs, which removes every current NPC, rebuilds the map from
 * config, saves the file and sets each NPC idle for all online players. The npcs map is shared by
 * the commands and the listeners; it stays null until the first loadNPCs runs.
 */
package dev.dordera.randomtp.integration.integrations;

import com.mojang.datafixers.util.Pair;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;
import dev.dordera.playernpc.utils.EnumUtils;
import dev.dordera.randomtp.RandomTeleportPlugin;
import dev.dordera.randomtp.api.events.PlayerCancelRandomTPEvent;
import dev.dordera.randomtp.api.events.PlayerRandomTeleportEvent;
import dev.dordera.randomtp.config.ConfigManager;
import dev.dordera.randomtp.integration.PluginIntegration;
import dev.dordera.randomtp.messages.MessagesManager;
import dev.dordera.randomtp.teleportation.TeleportationHandler;
import dev.dordera.randomtp.teleportation.WorldOptions;
import dev.dordera.randomtp.teleportation.handlers.npc.GroupRandomTPNPC;
import dev.dordera.randomtp.teleportation.handlers.npc.PersonalRandomTPNPC;
import dev.dordera.randomtp.teleportation.handlers.npc.RandomTPNPC;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class PlayerNPC extends PluginIntegration implements Listener {

    /**
     * Each NPC is a child section of this path, keyed by its integer id, for example
     * integrations.playernpc.npcs.3.
     */
    private static final String PATH_PREFIX = "integrations.playernpc.npcs";
    /**
     * Maps each NPC id to its live object. loadNPCs replaces the whole map each time it runs.
     * getNewId and getNPC dereference it directly, so calling them before the first load throws a
     * NullPointerException.
     */
    private HashMap<Integer, RandomTPNPC> npcs;

    public PlayerNPC(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void load() {
        // Registers this plugin with the NPC library. The returned manager sets the library's
        // tab-list hide delay to one tick for this plugin's NPCs.
        NPCLib.PluginManager pluginManager = NPCLib.getInstance().registerPlugin(RandomTeleportPlugin.getInstance());
        pluginManager.setTicksUntilTabListHide(1);
        // Without this registration, onJoin, onComplete and onCancel would never receive events.
        Bukkit.getPluginManager().registerEvents(this, RandomTeleportPlugin.getInstance());

        // The built-in skins are stored in static fields so that setupNPC can choose one by world
        // environment. Each takes a name, a texture value and a signature. They are assigned here,
        // before the delayed loadNPCs runs.
        PersonalRandomTPNPC.OVERWORLD_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Personal_Overworld",
                "ewogICJ0aW1lc3RhbXAiIDogMTY1NTMxNDY5NDcxMSwKICAicHJvZmlsZUlkIiA6ICIzYjA1NTdlYmVmYjc0MDdmYmFmMjVhN2IyNzYwZTZlMCIsCiAgInByb2ZpbGVOYW1lIiA6ICJNcl9JY2VTcGlrZXMiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjRiMjE4MjkyZWQwNjZmZWI3OTY4N2E2MWJlMjI0YWExMDhmZWM4ZWQ0YjM3OTFkMGE4NTNiMDM0MmVkNjFjNiIKICAgIH0KICB9Cn0=",
                "Rb7ogmpkBLDgHsJCsVNQr2gyYkB066AFQHzhnsNPa/9SkAyKZABR4Vybw0NJYV9WUJ2AAwhZc/Z/a5tSli6zDdofz4H7wTanOKXCDM4hLICjozhTLtaTpD9bWzSm3+Dg3GcqpPoZsiTgDLef/sUP0ut/EZSj9XtJstjVQJWu4f4TNWqMINi1Y81A9w92/Tmok9cRsFT3x9d8BatCX8yo/1v/wxY1gnKp7q8gExQwswUPSvVxOcIEqDKmI5XIciRac1zo7okN21BNxtPbsQ/OGFqmJCQy3tE8fv0H/ZYtLmsxdhG9fo8YNWnfAzH4lAIpRxhAYMJLhn1MvAn3gpVx5fV5s9ra9hdhJ7BQediG+Td6kard2Xj5VC01vpVP9g8RTJTl1M4KamO6Iuvc00XfKCJV/QDG/7rcjFkVMtpLLl12p+4HF43oeWlZxc+hmWIFAzdsCtKBjeQXrPgCCcGa+lx7hDAZmi89tNde8O898Hd5HE8Vkt/aefmdCtL9B9Ouq22fNf8bUVUSOlwuY+vJvQPjZPMEgrxM7mN3Fm5mJreQyLkKzyflQueVbRqhRcjRG908ZKUQ2Bpnijd85CvYi0tlPjr79Q4WOmIKk6uzJD80xr8AT4mOj3dBNAqrbJDGG8VJgNdnkNgJjXilfIXjwPqAQtBCfYTY2X7XNKaEfyg=");
        PersonalRandomTPNPC.NETHER_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Personal_Nether",
                "ewogICJ0aW1lc3RhbXAiIDogMTYyOTYyNTY0NjYxNiwKICAicHJvZmlsZUlkIiA6ICJmMTA0NzMxZjljYTU0NmI0OTkzNjM4NTlkZWY5N2NjNiIsCiAgInByb2ZpbGVOYW1lIiA6ICJ6aWFkODciLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY2Njg3Zjg4MjJmNTJmMWY4ODU0N2E5YTk1ODM4ZDg3MmM3ZWYyM2Y5NGNiZDkyMDE2NDgyYzE0Y2M2OWQwNSIKICAgIH0KICB9Cn0=",
                "RGNEZObjreuUopyS0DrlSl7BR/wDrU0rp/lugkOfsPT8Im7ivHISYTw92GaWEEy2EF1k3ANyxbzQu0DgBMG4BCR/KJbQMn9mzfvSSzMGNEp9CsreGkjUdLX+hQYAqEsj0rW5KIkXoM+LxYvhzm+/wX+knLOGup6A02t+JSsJRcou0iCP63QfDCxKFBBjl7HQ63GKlf7g+tXzX9hOOSj+U7HYggTb8pXRR+Ld/K+O8lKaMp/slTi7ucTb/g4lbWR0eUawrc/gSIJ1IQYhzRasFv3a4XcL6HkoXJn78owD4iTz60p8gvsuGkhMI9lHsd/hfdAaOChobLU/3Qtt04GWwxvq79ie1CeM96OwkY+o4l0tFSB0RLIv7U5ntzO2a597ZnPXSeIXZfz+L2CVqDJrQVZA2v/AcSLCmhDFY4O/a8ZPgeni8a+pUmQQCzLuAt0UxieiFqybXyjTx0RoXW8o/bgMFqFIMBjQBHsevliZqQsIxzSB2m3dQShpGnQNS/M84wBxhwOHWiefPpM7yel9QaPRdi15RJg5Qow+GmtQlUuDjC4T0ZEri5dN23CNxzyPbL0WLiUZua4O+r1RGryHk1iwbU+NRgjEgD7jzi0Ks3w94RWNtT81ZEmu1YpAg4c9x/palpqu1KVmmei58GUDn7S1QzjdFBnI2sxjqrv0F4o=");
        PersonalRandomTPNPC.END_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Personal_End",
                "ewogICJ0aW1lc3RhbXAiIDogMTY3MzU4OTU2NjI0NiwKICAicHJvZmlsZUlkIiA6ICI3YmRhNDBlM2E1YjU0YzE0YWJmZGYzNGMyODY2NjQ0NiIsCiAgInByb2ZpbGVOYW1lIiA6ICJfRWdvcl9wbGF5XyIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS80MzdhY2JjOTQzZDk2OWQ3MmM5ZGIzNGQ3MTFiMWFkM2MwMjBjZGFiZmJkMjg2M2Y3MTljZTJiYjUzZTRhOWRiIgogICAgfQogIH0KfQ==",
                "jDpbuebzpjMA3G25daW1v+SqBBTKGff0LiGJ/P8Sq9VjVRj4vLIeW39RFgJ0nOoBLAlAi0PqUDrkh8f1+D60mqc1syixtWhxKsx3Utn79PdfpLNkuIx1GIcT7TkpzWf5N/UFD4yumllvsaQ1cK8OfJLNRyM4PPJkakBi/jLo2/ZoiYLDFQMjxNuqJqQYmOYjHgB0VQEcqY6bF2eGnJqyJ6ZN6g9fSS46Uzj0bq4yAWIbQCr5/lkh8a2R9PMNkxz+2a3QZJdqqmCSh5FIFvouEuzg/J6TiGRg5bVDLupDEQ37qHpw2si16JQgvjzLnCAzyXYk25+c1qC0cQWfcI8XIapS37TMlOuOVuKpTGNgPu0eXuY781H7SoxGFYb7BXjMYqrtrVpCf5ndaQ1Ikyes0SF58Gqt13GgKDaJI5TUWNBLNwKSY9xCxGvTmrnPYlsMx7dE8KgahmxvYxxYC2M8myZoN3R6MSNiiZT9HDd2wviLMKztCIebOAYAByPA8yV9NtcXeA67TQL+XgEhVuEeg7egCGtv1iaTqS4g8L5YxLRjUeigeZTmwwW+BGD2QfVTdIFTUDGAO8euD4tUQj0AveccMC/I/5qbzSfflDOk09oXhO0IP5G2drQuH/DhcKKIW/+2vTWWS29deI9K42hwA7m4gvVPr3a1mtOURgxJQ5M=");

        // Group skins follow the same shape as the personal ones. setupNPC picks them when the NPC
        // type is GROUP.
        GroupRandomTPNPC.OVERWORLD_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Group_Overworld",
                "ewogICJ0aW1lc3RhbXAiIDogMTY3MTc1OTU2MjkwNiwKICAicHJvZmlsZUlkIiA6ICIwNTVhOTk2NTk2M2E0YjRmOGMwMjRmMTJmNDFkMmNmMiIsCiAgInByb2ZpbGVOYW1lIiA6ICJUaGVWb3hlbGxlIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlL2Q2ZWU3ZmVlOGYxYjdjNTRmODdiYjk4ZjRjYThkZDgwNjNkYzZiMzZiNWQyYzNiNWM0ZTE1YWNjM2I1YjdiZTIiCiAgICB9CiAgfQp9",
                "KVhZuOQb2OCm48t6G/UjpaZ4bbm4cUTITtUSgP5lDOwhLwRc6z8cMffGAj6j7GxSm110yi7VnzEizD3WnNHFegVuBj3bSmK8BBUT448ui2V3uYM1Xx/yEDNJC6t/bRVMRgSt6AvNpG3DDgp/mEsDN9T+OwyKgLaxNbg9BzCTJnS7Mp534lA81fTHFJHjsJwcXMKEP3E4KSCvJeQ5mnwB+AjLVGjSlsF1XnWGDasIM/spA62JeAo02ltj4KRbgUJ9HCv6UytYNruqBT0IHdZvZ3/xxksvessxthGENLjydBrbQsQENv9oIcsfNBxt7O7/K9OqoUfKksJYcgchUWInHWe9BQfOtrcczIgK/7C7GIlwa4VMQ//8ak8sNxsSeE27IBe9VpcTWOywuR1igN89fGxlf85DvB6acTULKSXEYy5N5kVebSy97lyL36M/GoPgNq9lrumEyBTCMdfzkUTtT8c0ucwiCiJWk//j8+209b9SOEMzLEf98WdSirYfrWJ8irpRKYDMfQR1clAjINJQMKTG1zIj5iCzQqB5rpgICapx9/jNeraYm/shuCjq0nncg+7N9iXALLbVj6kSPnMK9j4U23wN5E3ne7JfbiQmsZN7Cp5LTmrD8LdN6BGfVwseNHYNt7O0AGYVeNGqwukQA7PjUMsiaKP7z26zM3KRVg8="
        );
        GroupRandomTPNPC.NETHER_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Group_Nether",
                "eyJ0aW1lc3RhbXAiOjE1NjI5NjM2NTAzMzAsInByb2ZpbGVJZCI6IjkxZjA0ZmU5MGYzNjQzYjU4ZjIwZTMzNzVmODZkMzllIiwicHJvZmlsZU5hbWUiOiJTdG9ybVN0b3JteSIsInNpZ25hdHVyZVJlcXVpcmVkIjp0cnVlLCJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODFhOWY4OGI1NzI0ZGM2ZTcxMDM3MWQyODgzNGQ0M2ZhYTQ2ZmIzNDU4OWZkYzI2NDBmN2YzYzVkMzVhOTVmMiJ9fX0=",
                "XmRC1wGAw9cFuCGV91MVWzIIfs+R5aCeK8ydRJ6r6PIALG0bEobuWi1R6SiZw4X5o2a7VX14CPfe+bJuc1R4XfrLaLXSuz7M9UgvXfJaAXRqXw/GjkwIahRqIgzbK5GKuSBqZT1kdmz7XW7giOvhfo/1yCX0fz8WpXRYSsrXx1jJWlDnw6ShDuxionqWs/KnEVtUFloMI05M31B4qpWL36bVAqA2sSvk6EywXZgkODPw/KizTrs/Rqem0z31UAoot78THIb/ZDr7fIRIbPplPGrloZrIpGeCOcWQlad06A3MyVxEQrmX3sGuShXealx1TX6mzPk6P8iOjcxH47QyyGyIUwNYoZo6q7OW2/Pn20YVQgI4xgMDW5I5fKoxq0rKAVCrW7J+hzYPW7Xmgkz9SjWIGS03wRIKynnu2YCBAPUpwyZYHIdUUDUe/DEYUXrKjBPYHkUcLqctW3tPsgJsVphgbCZOsnTrz+dsoAMypegHtoxHGAhxTrLo+ZRfbazvHLAR3HcB5dYjoBCELZrkAH4TwowbG8UvJ+IQ0DcUgFJM2bRMt/xV7DdNHDPwQh589W2VaKx7UhjPm252hENdd2Yt5pAU69vX0FXubIwe+OVw7qGcmr+r3NuGkvnjyHYn4/fWVey2NQ7vnVoaaUn2Oxi7eBMn7jZ7AMkkCy0ALYo="
        );
        GroupRandomTPNPC.END_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(),
                "Group_End",
                "ewogICJ0aW1lc3RhbXAiIDogMTY1MzMxOTE4ODAxOCwKICAicHJvZmlsZUlkIiA6ICI4ZjZmYTgxOGU5NmM0OWVlOTRhMTgyNTY0MjE4ODJmZiIsCiAgInByb2ZpbGVOYW1lIiA6ICJSaXZrYXQiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODhmMWY0NzNiYmVkNjExNjJjODRjZGMzNDI2ZDc0NGJjNjYzYjI4Y2E1ZTIxMGEwNDdlNWRhZWNjMWQyMGM1MCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9",
                "k+G6DydsCk3fCXkCforYAiYCtZMqI28iC6K3RlXUNaLzKR9nCVbY532cRgRYDKJ+WdVgCvv/GtFuERnw41ihXz+GHQeyIF1duUSAmxQY7PRRXLTkDUAmBMVqfv9SzvdrlCqRKPXHfeBjupkeXdrNRZbaq/M15ANNFBEteLqbu9I52zvm3kx1M6Q4QEY9bhsV36YNLdonP3LbZoTdCQVwahF0rAKwLUdIEONdoIKiZiilggDs+XTBK8gXV9pBdOiVvLw9NfqdnOepCk7TA2pS0gWzwzOwG/VXAsYNJ/AlA+7Wbgynr9cvpnSR7BOvt0+BZmq3IpYyniHq60uSTSoHkW7Hx8HJsEZVIIGLzPaSuOL7LpUfcpdWqxIsL9/pkLLO6PfVpMJHDZAr9cPakmoq0arakNWczx+hAt9O/qsYt6ytSw3l6lnrRXrMeImUfQSX/SDj8F0s0u9TDU0x5EmuXloLMDDh7WqwKqXvg9a44+pOGs9wpa2Gc1/iSIMzerHc+uEAmge48GItiqjYEpz45+JulBfe2S31jzJeAOffLRdGJYuYXF21Xedz9QFcs2QsYV9mIvR+LOsNgrSMxDaKFewaqf4OxPSf1cJ9Zb7rrMp/TQN73OicDOWC9hvfR7R0QGzaGq3R2163jGWI214RFZL32u2fXN9lf2d47wIoVoc="
        );


        // loadNPCs runs 20 ticks later on the server thread, not inside load. Until then npcs is
        // null, which onJoin guards against.
        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), ()-> {
            loadNPCs();
        }, 20L);
    }

    @Override
    protected void unload() {
        // Only unregisters from the library. The npcs map and the static skins are left as they
        // are.
        NPCLib.getInstance().unregisterPlugin(RandomTeleportPlugin.getInstance());
    }


    //<editor-fold desc="Setup NPC">
    public void setupNPC(Player player, Location location, RandomTPNPC.Type type, WorldOptions worldOptions) {
        // Builds a new config section from the world's environment and default values, then relies
        // on loadNPCs to create the NPC object and write the file.
        World world = worldOptions.getWorld();
        ChatColor glowingColor = ChatColor.DARK_GREEN;
        // Overworld values are the fallback for any environment other than NETHER and THE_END. For
        // example, a GROUP NPC for a nether world ends with GroupRandomTPNPC.NETHER_SKIN and
        // DARK_RED, while a PERSONAL NPC for an end world gets the personal end skin and
        // DARK_PURPLE.
        NPC.Skin npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.OVERWORLD_SKIN : PersonalRandomTPNPC.OVERWORLD_SKIN;
        if(world.getEnvironment().equals(World.Environment.NETHER)){
            npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.NETHER_SKIN : PersonalRandomTPNPC.NETHER_SKIN;
            glowingColor = ChatColor.DARK_RED;
        }else if(world.getEnvironment().equals(World.Environment.THE_END)){
            npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.END_SKIN : PersonalRandomTPNPC.END_SKIN;
            glowingColor = ChatColor.DARK_PURPLE;
        }
        // This is the lowest id not present in the npcs map, so an id freed by removeNPC is
        // reused.
        Integer id = getNewId();
        // Only the in-memory configuration changes here. The save inside loadNPCs is what writes
        // the section to disk.
        ConfigurationSection section = ConfigManager.CONFIG.getFileConfiguration().createSection(PATH_PREFIX + "." + id);
        // Stored in upper case; loadNPCs upper-cases the value again when reading it, so
        // hand-edited lower-case types still parse.
        section.set(RandomTPNPC.Value.TYPE.getPath(), type.name().toUpperCase());
        section.set(RandomTPNPC.Value.DESTINATION.getPath(), WorldOptions.format(world));
        section.set(RandomTPNPC.Value.ALIAS.getPath(), RandomTPNPC.Value.ALIAS.getDefault());
        section.set(RandomTPNPC.Value.PERMISSION.getPath(), RandomTPNPC.Value.PERMISSION.getDefault());
        section.set(RandomTPNPC.Value.GLOWING_COLOR.getPath(), glowingColor.name());
        section.set(RandomTPNPC.Value.CANCEL_DISTANCE.getPath(), RandomTPNPC.Value.CANCEL_DISTANCE.getDefault());
        section.set(RandomTPNPC.Value.FOLLOW_GAZE.getPath(), RandomTPNPC.Value.FOLLOW_GAZE.getDefault());
        section.set(RandomTPNPC.Value.COLLIDABLE.getPath(), RandomTPNPC.Value.COLLIDABLE.getDefault());
        // The texture and signature are copied from the chosen built-in skin, so the NPC keeps
        // this look even if the static fields change later.
        section.set(RandomTPNPC.Value.SKIN_VALUE.getPath(), npcSkin.getTexture());
        section.set(RandomTPNPC.Value.SKIN_SIGNATURE.getPath(), npcSkin.getSignature());
        // The Location object is stored directly and serialised by the configuration API on save.
        section.set(RandomTPNPC.Value.LOCATION.getPath(), location);
        // Errors from individual NPCs are caught and logged inside loadNPCs. A failed save,
        // however, arrives here as an UncheckedIOException, so the player sees the error message
        // instead of the success message.
        try {
            loadNPCs();
            MessagesManager.Message.PLAYERNPC_COMMAND_CREATE_SUCCESS.sendMessage(player);
        }catch (Exception e) {
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an unexpected error while creating NPC. Please contact §e@PluginDeveloper§c, and send the console log.");
            e.printStackTrace();
        }
    }

    // Lowest free id, starting at 1
    public Integer getNewId(){
        // Counts up from 1 until it finds an id with no entry. Example: with ids 1, 2 and 4 it
        // returns 3; with an empty map it returns 1.
        Integer id = 1;
        while(npcs.get(id) != null) id++;
        return id;
    }

    /**
     * Deletes the NPC's config section, saves, removes the NPC object, then rebuilds everything. A
     * failed save here is only printed, but the save inside loadNPCs can still throw an
     * UncheckedIOException to the caller.
     */
    public void removeNPC(RandomTPNPC randomTPNPC){
        FileConfiguration config = ConfigManager.CONFIG.getFileConfiguration();
        // Setting the path to null removes the whole section for this id.
        config.set(PATH_PREFIX + "." + randomTPNPC.getId(), null);
        try {
            ConfigManager.CONFIG.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
        randomTPNPC.remove();
        loadNPCs();
    }

    public void loadNPCs(){
        // Every existing NPC is removed before the map is replaced; otherwise the old objects
        // would linger with no map entry pointing to them.
        if(npcs != null){
            npcs.values().forEach(x -> x.remove());
        }
        npcs = new HashMap<>();
        ConfigurationSection section = ConfigManager.CONFIG.getFileConfiguration().getConfigurationSection(PATH_PREFIX);
        // With no section, the map stays empty and the method returns before saving and before the
        // idle loop.
        if(section == null) return;
        // getKeys(false) returns only the direct children, meaning one key per NPC id.
        for(String npcID : section.getKeys(false)){
            try{
                // A key that is not an integer throws NumberFormatException; the catch below logs
                // it and skips that entry.
                Integer id = Integer.parseInt(npcID);
                ConfigurationSection npcSection = section.getConfigurationSection(npcID);
                // A section with no type value loads as PERSONAL. An unknown name makes valueOf
                // throw IllegalArgumentException, which is logged like any other error.
                RandomTPNPC.Type type = RandomTPNPC.Type.PERSONAL;
                if(npcSection.contains(RandomTPNPC.Value.TYPE.getPath())){
                    type = RandomTPNPC.Type.valueOf(npcSection.getString(RandomTPNPC.Value.TYPE.getPath()).toUpperCase());
                }
                // Only PERSONAL and GROUP create objects; any other Type value adds nothing and
                // logs no message.
                if(type.equals(RandomTPNPC.Type.PERSONAL)){
                    npcs.put(id, new PersonalRandomTPNPC(id, npcSection));
                }else if(type.equals(RandomTPNPC.Type.GROUP)){
                    npcs.put(id, new GroupRandomTPNPC(id, npcSection));
                }
            }catch(Exception e){
                // The error goes to the console with the key and the exception message, and the
                // loop moves on to the next key, so one bad entry does not stop the rest.
                Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an error loading NPC #" + npcID + " §7(" + e.getLocalizedMessage());
            }

        }
        // Saving also writes out sections added in memory, such as the one from setupNPC. A failed
        // save is thrown on, so setupNPC reports it.
        try {
            ConfigManager.CONFIG.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Every NPC is set idle for every online player, because the objects were just rebuilt.
        // The nested loop costs NPCs times players.
        for(Player online : Bukkit.getOnlinePlayers()){
            npcs.values().forEach(x -> x.setIdle(online));
        }
    }

    /**
     * Returns the live map rather than a copy, and null before the first load. A later loadNPCs
     * swaps in a new map, so a reference kept by a caller goes stale.
     */
    public HashMap<Integer, RandomTPNPC> getMapNPC(){
        return this.npcs;
    }

    /**
     * Returns null for an id that is not loaded.
     */
    public RandomTPNPC getNPC(Integer id){
        return this.npcs.get(id);
    }

    /**
     * Types are matched case-insensitively and mirror the branches of updateSkin, including the
     * extra keywords url and npc. An unknown type gives an empty list.
     */
    public List<String> getSuggestedSkins(String type){
        if(type.equalsIgnoreCase(NPC.Skin.Type.MINECRAFT.name())) return NPC.Skin.Minecraft.getSuggestedSkinNames();
        if(type.equalsIgnoreCase(NPC.Skin.Type.MINESKIN.name())) return NPC.Skin.MineSkin.getSuggestedSkinNames();
        if(type.equalsIgnoreCase(NPC.Skin.Type.CUSTOM.name())) return NPC.Skin.Custom.getSuggestedSkinNames();
        if(type.equalsIgnoreCase("url")) return NPC.Skin.MineSkin.getSuggestedSkinWebsites();
        // For npc, the suggestions are the full ids of all global NPCs known to the library.
        if(type.equalsIgnoreCase("npc")) return NPCLib.getInstance().getAllGlobalNPCs().stream().map(x -> x.getID().getFullID()).collect(Collectors.toList());
        return new ArrayList<>();
    }
    //</editor-fold>

    //<editor-fold desc="Listeners">
    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // A player can join before the delayed first load has filled the map.
        if(getMapNPC() == null) return;
        // Only NPCs that already track this player are reset to idle and force-updated.
        getMapNPC().values().stream().filter(x -> x.getNPC().hasPlayer(player)).forEach(x -> {
            x.setIdle(player);
            x.getNPC().forceUpdate(player);
        });
    }

    @EventHandler
    public void onComplete(PlayerRandomTeleportEvent event){
        Player player = event.getPlayer();
        // Teleports started by other handler types are ignored. The handler's value is the NPC
        // whose teleport just finished, and it is returned to idle for this player.
        if(!event.getSearchTask().getHandler().getType().equals(TeleportationHandler.Type.NPC)) return;
        TeleportationHandler<RandomTPNPC> handler = event.getSearchTask().getHandler();
        handler.getValue().setIdle(player);
    }

    @EventHandler
    public void onCancel(PlayerCancelRandomTPEvent event){
        Player player = event.getPlayer();
        if(!event.getSearchTask().getHandler().getType().equals(TeleportationHandler.Type.NPC)) return;
        TeleportationHandler<RandomTPNPC> handler = event.getSearchTask().getHandler();
        // A cancelled group teleport leaves the NPC as it is; only a personal one is reset to idle
        // for the player.
        if(!handler.isGroupTeleport()) handler.getValue().setIdle(player);
    }
    //</editor-fold>


    //<editor-fold desc="Utils">
    public void updateSkin(CommandSender commandSender, RandomTPNPC npc, String[] args) {
        // Reads the skin type from args[2] and the skin name from args[3]. An array shorter than
        // four elements throws ArrayIndexOutOfBoundsException.
        updateSkin(commandSender, npc, args[2], args[3]);
    }

    /**
     * Each known type has its own lookup, matched case-insensitively. The first four are
     * asynchronous, so setSkin and the reply run inside thenAccept when the future completes,
     * possibly after this method has returned. A failed lookup sends the not-found message.
     */
    public void updateSkin(CommandSender commandSender, RandomTPNPC npc, String type, String skinName) {

        if (type.equalsIgnoreCase(NPC.Skin.Type.MINECRAFT.name())) {
            NPC.Skin.Minecraft.fetchSkinAsync(RandomTeleportPlugin.getInstance(), skinName).thenAccept(fetchResult -> {
                if (!fetchResult.hasFound()) {
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                NPC.Skin.Minecraft skin = fetchResult.grabSkin().get();
                npc.setSkin(skin.getTexture(), skin.getSignature());
                // For Minecraft skins, the reply shows the skin's name.
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", skin.getName()), Pair.of("type", skin.getType().getName(EnumUtils.NameFormat.LOWER_CASE)));
            });
        }else if (type.equalsIgnoreCase(NPC.Skin.Type.MINESKIN.name())) {
            NPC.Skin.MineSkin.fetchSkinAsync(RandomTeleportPlugin.getInstance(), skinName).thenAccept(fetchResult -> {
                if (!fetchResult.hasFound()) {
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                NPC.Skin.MineSkin skin = fetchResult.grabSkin().get();
                npc.setSkin(skin.getTexture(), skin.getSignature());
                // MineSkin results are reported as "#" plus the skin's id, not as a name.
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", "#" + skin.getId()), Pair.of("type", skin.getType().getName(EnumUtils.NameFormat.LOWER_CASE)));
            });
        }else if (type.equalsIgnoreCase(NPC.Skin.Type.CUSTOM.name())) {
            // Custom skins are looked up only by name; unlike the two lookups above, this call is
            // not given the plugin instance.
            NPC.Skin.Custom.fetchCustomSkinAsync(skinName).thenAccept(fetchResult -> {
                if (!fetchResult.hasFound()) {
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                NPC.Skin.Custom skin = fetchResult.grabSkin().get();
                npc.setSkin(skin.getTexture(), skin.getSignature());
                // Custom skins are reported by their full id.
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", skin.getFullID()), Pair.of("type", skin.getType().getName(EnumUtils.NameFormat.LOWER_CASE)));
            });
        }else if (type.equalsIgnoreCase("url")) {
            // The url keyword builds a MineSkin skin from the address passed as skinName and
            // reports it the same way as a MineSkin lookup.
            NPC.Skin.MineSkin.generateSkinFromURLAsync(skinName).thenAccept(fetchResult -> {
                if (!fetchResult.hasFound()) {
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                NPC.Skin.MineSkin skin = fetchResult.grabSkin().get();
                npc.setSkin(skin.getTexture(), skin.getSignature());
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", "#" + skin.getId()), Pair.of("type", skin.getType().getName(EnumUtils.NameFormat.LOWER_CASE)));
            });
        }else if (type.equalsIgnoreCase("npc")) {
            // Unlike the other branches, this one runs synchronously. An id with an invalid format
            // and a valid id with no global NPC both produce the same not-found message.
            if(NPCLib.Registry.ID.isFullValid(skinName)){
                if(NPCLib.getInstance().hasGlobalNPC(skinName)){
                    NPC.Global global = NPCLib.getInstance().getGlobalNPC(skinName);
                    // Copies the texture and signature of the global NPC's current skin; later
                    // changes to that NPC do not follow.
                    npc.setSkin(global.getSkin().getTexture(), global.getSkin().getSignature());
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", global.getSkin().getName()), Pair.of("type", global.getSkin().getType().getName(EnumUtils.NameFormat.LOWER_CASE)));
                }else{
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                }
            }else{
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
            }
        }else{
            // Any other type word gets the message listing the valid skin types.
            MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_TYPE.sendMessage(commandSender);
        }
    }
    //</editor-fold>
}
