package dev.dordera.randomtp.integration.integrations;

import com.mojang.datafixers.util.Pair;

import dev.dordera.playernpc.api.NPC;
import dev.dordera.playernpc.api.NPCLib;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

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

    private static final String PATH_PREFIX = "integrations.playernpc.npcs";
    private HashMap<Integer, RandomTPNPC> randomTPNPC;

    public PlayerNPC(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void load() {
        // The plugin is registered with the NPC library before any skins or NPCs are created
        // through it.
        NPCLib.getInstance().registerPlugin(RandomTeleportPlugin.getInstance());
        Bukkit.getPluginManager().registerEvents(this, RandomTeleportPlugin.getInstance());
        // The six built-in skins are registered here, before the delayed NPC load, so setupNPC can
        // read them from the static fields.
        PersonalRandomTPNPC.OVERWORLD_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Personal_Overworld", "ewogICJ0aW1lc3RhbXAiIDogMTY1NTMxNDY5NDcxMSwKICAicHJvZmlsZUlkIiA6ICIzYjA1NTdlYmVmYjc0MDdmYmFmMjVhN2IyNzYwZTZlMCIsCiAgInByb2ZpbGVOYW1lIiA6ICJNcl9JY2VTcGlrZXMiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjRiMjE4MjkyZWQwNjZmZWI3OTY4N2E2MWJlMjI0YWExMDhmZWM4ZWQ0YjM3OTFkMGE4NTNiMDM0MmVkNjFjNiIKICAgIH0KICB9Cn0=", "Rb7ogmpkBLDgHsJCsVNQr2gyYkB066AFQHzhnsNPa/9SkAyKZABR4Vybw0NJYV9WUJ2AAwhZc/Z/a5tSli6zDdofz4H7wTanOKXCDM4hLICjozhTLtaTpD9bWzSm3+Dg3GcqpPoZsiTgDLef/sUP0ut/EZSj9XtJstjVQJWu4f4TNWqMINi1Y81A9w92/Tmok9cRsFT3x9d8BatCX8yo/1v/wxY1gnKp7q8gExQwswUPSvVxOcIEqDKmI5XIciRac1zo7okN21BNxtPbsQ/OGFqmJCQy3tE8fv0H/ZYtLmsxdhG9fo8YNWnfAzH4lAIpRxhAYMJLhn1MvAn3gpVx5fV5s9ra9hdhJ7BQediG+Td6kard2Xj5VC01vpVP9g8RTJTl1M4KamO6Iuvc00XfKCJV/QDG/7rcjFkVMtpLLl12p+4HF43oeWlZxc+hmWIFAzdsCtKBjeQXrPgCCcGa+lx7hDAZmi89tNde8O898Hd5HE8Vkt/aefmdCtL9B9Ouq22fNf8bUVUSOlwuY+vJvQPjZPMEgrxM7mN3Fm5mJreQyLkKzyflQueVbRqhRcjRG908ZKUQ2Bpnijd85CvYi0tlPjr79Q4WOmIKk6uzJD80xr8AT4mOj3dBNAqrbJDGG8VJgNdnkNgJjXilfIXjwPqAQtBCfYTY2X7XNKaEfyg=");
        PersonalRandomTPNPC.NETHER_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Personal_Nether", "ewogICJ0aW1lc3RhbXAiIDogMTYyOTYyNTY0NjYxNiwKICAicHJvZmlsZUlkIiA6ICJmMTA0NzMxZjljYTU0NmI0OTkzNjM4NTlkZWY5N2NjNiIsCiAgInByb2ZpbGVOYW1lIiA6ICJ6aWFkODciLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY2Njg3Zjg4MjJmNTJmMWY4ODU0N2E5YTk1ODM4ZDg3MmM3ZWYyM2Y5NGNiZDkyMDE2NDgyYzE0Y2M2OWQwNSIKICAgIH0KICB9Cn0=", "RGNEZObjreuUopyS0DrlSl7BR/wDrU0rp/lugkOfsPT8Im7ivHISYTw92GaWEEy2EF1k3ANyxbzQu0DgBMG4BCR/KJbQMn9mzfvSSzMGNEp9CsreGkjUdLX+hQYAqEsj0rW5KIkXoM+LxYvhzm+/wX+knLOGup6A02t+JSsJRcou0iCP63QfDCxKFBBjl7HQ63GKlf7g+tXzX9hOOSj+U7HYggTb8pXRR+Ld/K+O8lKaMp/slTi7ucTb/g4lbWR0eUawrc/gSIJ1IQYhzRasFv3a4XcL6HkoXJn78owD4iTz60p8gvsuGkhMI9lHsd/hfdAaOChobLU/3Qtt04GWwxvq79ie1CeM96OwkY+o4l0tFSB0RLIv7U5ntzO2a597ZnPXSeIXZfz+L2CVqDJrQVZA2v/AcSLCmhDFY4O/a8ZPgeni8a+pUmQQCzLuAt0UxieiFqybXyjTx0RoXW8o/bgMFqFIMBjQBHsevliZqQsIxzSB2m3dQShpGnQNS/M84wBxhwOHWiefPpM7yel9QaPRdi15RJg5Qow+GmtQlUuDjC4T0ZEri5dN23CNxzyPbL0WLiUZua4O+r1RGryHk1iwbU+NRgjEgD7jzi0Ks3w94RWNtT81ZEmu1YpAg4c9x/palpqu1KVmmei58GUDn7S1QzjdFBnI2sxjqrv0F4o=");
        PersonalRandomTPNPC.END_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Personal_End", "ewogICJ0aW1lc3RhbXAiIDogMTY3MzU4OTU2NjI0NiwKICAicHJvZmlsZUlkIiA6ICI3YmRhNDBlM2E1YjU0YzE0YWJmZGYzNGMyODY2NjQ0NiIsCiAgInByb2ZpbGVOYW1lIiA6ICJfRWdvcl9wbGF5XyIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS80MzdhY2JjOTQzZDk2OWQ3MmM5ZGIzNGQ3MTFiMWFkM2MwMjBjZGFiZmJkMjg2M2Y3MTljZTJiYjUzZTRhOWRiIgogICAgfQogIH0KfQ==", "jDpbuebzpjMA3G25daW1v+SqBBTKGff0LiGJ/P8Sq9VjVRj4vLIeW39RFgJ0nOoBLAlAi0PqUDrkh8f1+D60mqc1syixtWhxKsx3Utn79PdfpLNkuIx1GIcT7TkpzWf5N/UFD4yumllvsaQ1cK8OfJLNRyM4PPJkakBi/jLo2/ZoiYLDFQMjxNuqJqQYmOYjHgB0VQEcqY6bF2eGnJqyJ6ZN6g9fSS46Uzj0bq4yAWIbQCr5/lkh8a2R9PMNkxz+2a3QZJdqqmCSh5FIFvouEuzg/J6TiGRg5bVDLupDEQ37qHpw2si16JQgvjzLnCAzyXYk25+c1qC0cQWfcI8XIapS37TMlOuOVuKpTGNgPu0eXuY781H7SoxGFYb7BXjMYqrtrVpCf5ndaQ1Ikyes0SF58Gqt13GgKDaJI5TUWNBLNwKSY9xCxGvTmrnPYlsMx7dE8KgahmxvYxxYC2M8myZoN3R6MSNiiZT9HDd2wviLMKztCIebOAYAByPA8yV9NtcXeA67TQL+XgEhVuEeg7egCGtv1iaTqS4g8L5YxLRjUeigeZTmwwW+BGD2QfVTdIFTUDGAO8euD4tUQj0AveccMC/I/5qbzSfflDOk09oXhO0IP5G2drQuH/DhcKKIW/+2vTWWS29deI9K42hwA7m4gvVPr3a1mtOURgxJQ5M=");
        GroupRandomTPNPC.OVERWORLD_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Group_Overworld", "ewogICJ0aW1lc3RhbXAiIDogMTY3MTc1OTU2MjkwNiwKICAicHJvZmlsZUlkIiA6ICIwNTVhOTk2NTk2M2E0YjRmOGMwMjRmMTJmNDFkMmNmMiIsCiAgInByb2ZpbGVOYW1lIiA6ICJUaGVWb3hlbGxlIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlL2Q2ZWU3ZmVlOGYxYjdjNTRmODdiYjk4ZjRjYThkZDgwNjNkYzZiMzZiNWQyYzNiNWM0ZTE1YWNjM2I1YjdiZTIiCiAgICB9CiAgfQp9", "KVhZuOQb2OCm48t6G/UjpaZ4bbm4cUTITtUSgP5lDOwhLwRc6z8cMffGAj6j7GxSm110yi7VnzEizD3WnNHFegVuBj3bSmK8BBUT448ui2V3uYM1Xx/yEDNJC6t/bRVMRgSt6AvNpG3DDgp/mEsDN9T+OwyKgLaxNbg9BzCTJnS7Mp534lA81fTHFJHjsJwcXMKEP3E4KSCvJeQ5mnwB+AjLVGjSlsF1XnWGDasIM/spA62JeAo02ltj4KRbgUJ9HCv6UytYNruqBT0IHdZvZ3/xxksvessxthGENLjydBrbQsQENv9oIcsfNBxt7O7/K9OqoUfKksJYcgchUWInHWe9BQfOtrcczIgK/7C7GIlwa4VMQ//8ak8sNxsSeE27IBe9VpcTWOywuR1igN89fGxlf85DvB6acTULKSXEYy5N5kVebSy97lyL36M/GoPgNq9lrumEyBTCMdfzkUTtT8c0ucwiCiJWk//j8+209b9SOEMzLEf98WdSirYfrWJ8irpRKYDMfQR1clAjINJQMKTG1zIj5iCzQqB5rpgICapx9/jNeraYm/shuCjq0nncg+7N9iXALLbVj6kSPnMK9j4U23wN5E3ne7JfbiQmsZN7Cp5LTmrD8LdN6BGfVwseNHYNt7O0AGYVeNGqwukQA7PjUMsiaKP7z26zM3KRVg8=");
        GroupRandomTPNPC.NETHER_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Group_Nether", "eyJ0aW1lc3RhbXAiOjE1NjI5NjM2NTAzMzAsInByb2ZpbGVJZCI6IjkxZjA0ZmU5MGYzNjQzYjU4ZjIwZTMzNzVmODZkMzllIiwicHJvZmlsZU5hbWUiOiJTdG9ybVN0b3JteSIsInNpZ25hdHVyZVJlcXVpcmVkIjp0cnVlLCJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODFhOWY4OGI1NzI0ZGM2ZTcxMDM3MWQyODgzNGQ0M2ZhYTQ2ZmIzNDU4OWZkYzI2NDBmN2YzYzVkMzVhOTVmMiJ9fX0=", "XmRC1wGAw9cFuCGV91MVWzIIfs+R5aCeK8ydRJ6r6PIALG0bEobuWi1R6SiZw4X5o2a7VX14CPfe+bJuc1R4XfrLaLXSuz7M9UgvXfJaAXRqXw/GjkwIahRqIgzbK5GKuSBqZT1kdmz7XW7giOvhfo/1yCX0fz8WpXRYSsrXx1jJWlDnw6ShDuxionqWs/KnEVtUFloMI05M31B4qpWL36bVAqA2sSvk6EywXZgkODPw/KizTrs/Rqem0z31UAoot78THIb/ZDr7fIRIbPplPGrloZrIpGeCOcWQlad06A3MyVxEQrmX3sGuShXealx1TX6mzPk6P8iOjcxH47QyyGyIUwNYoZo6q7OW2/Pn20YVQgI4xgMDW5I5fKoxq0rKAVCrW7J+hzYPW7Xmgkz9SjWIGS03wRIKynnu2YCBAPUpwyZYHIdUUDUe/DEYUXrKjBPYHkUcLqctW3tPsgJsVphgbCZOsnTrz+dsoAMypegHtoxHGAhxTrLo+ZRfbazvHLAR3HcB5dYjoBCELZrkAH4TwowbG8UvJ+IQ0DcUgFJM2bRMt/xV7DdNHDPwQh589W2VaKx7UhjPm252hENdd2Yt5pAU69vX0FXubIwe+OVw7qGcmr+r3NuGkvnjyHYn4/fWVey2NQ7vnVoaaUn2Oxi7eBMn7jZ7AMkkCy0ALYo=");
        GroupRandomTPNPC.END_SKIN = NPC.Skin.Custom.createCustomSkin(RandomTeleportPlugin.getInstance(), "Group_End", "ewogICJ0aW1lc3RhbXAiIDogMTY1MzMxOTE4ODAxOCwKICAicHJvZmlsZUlkIiA6ICI4ZjZmYTgxOGU5NmM0OWVlOTRhMTgyNTY0MjE4ODJmZiIsCiAgInByb2ZpbGVOYW1lIiA6ICJSaXZrYXQiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODhmMWY0NzNiYmVkNjExNjJjODRjZGMzNDI2ZDc0NGJjNjYzYjI4Y2E1ZTIxMGEwNDdlNWRhZWNjMWQyMGM1MCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9", "k+G6DydsCk3fCXkCforYAiYCtZMqI28iC6K3RlXUNaLzKR9nCVbY532cRgRYDKJ+WdVgCvv/GtFuERnw41ihXz+GHQeyIF1duUSAmxQY7PRRXLTkDUAmBMVqfv9SzvdrlCqRKPXHfeBjupkeXdrNRZbaq/M15ANNFBEteLqbu9I52zvm3kx1M6Q4QEY9bhsV36YNLdonP3LbZoTdCQVwahF0rAKwLUdIEONdoIKiZiilggDs+XTBK8gXV9pBdOiVvLw9NfqdnOepCk7TA2pS0gWzwzOwG/VXAsYNJ/AlA+7Wbgynr9cvpnSR7BOvt0+BZmq3IpYyniHq60uSTSoHkW7Hx8HJsEZVIIGLzPaSuOL7LpUfcpdWqxIsL9/pkLLO6PfVpMJHDZAr9cPakmoq0arakNWczx+hAt9O/qsYt6ytSw3l6lnrRXrMeImUfQSX/SDj8F0s0u9TDU0x5EmuXloLMDDh7WqwKqXvg9a44+pOGs9wpa2Gc1/iSIMzerHc+uEAmge48GItiqjYEpz45+JulBfe2S31jzJeAOffLRdGJYuYXF21Xedz9QFcs2QsYV9mIvR+LOsNgrSMxDaKFewaqf4OxPSf1cJ9Zb7rrMp/TQN73OicDOWC9hvfR7R0QGzaGq3R2163jGWI214RFZL32u2fXN9lf2d47wIoVoc=");
        // Loading is deferred by 20 ticks, about one second at the normal 20 ticks per second, so
        // the NPCs are built after this load step has finished rather than inside it.
        Bukkit.getScheduler().scheduleSyncDelayedTask(RandomTeleportPlugin.getInstance(), () -> loadNPCs(), 20L);
    }

    @Override
    protected void unload() {
        // Unregisters the plugin from the NPC library when this integration is unloaded.
        NPCLib.getInstance().unregisterPlugin(RandomTeleportPlugin.getInstance());
    }

    /**
     * Builds the config section for a new NPC at the given location, choosing its skin and glow
     * colour from the NPC type and the destination world's environment, and then reloads all NPCs
     * so it appears.
     */
    public void setupNPC(Player player, Location location, RandomTPNPC.Type type, WorldOptions worldOptions){
        World world = worldOptions.getWorld();
        ChatColor glowingColor = ChatColor.DARK_GREEN;
        // The overworld skin and dark green glow are used for any environment other than the
        // nether and the end.
        NPC.Skin npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.OVERWORLD_SKIN : PersonalRandomTPNPC.OVERWORLD_SKIN;
        if (world.getEnvironment().equals(World.Environment.NETHER)) {
            npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.NETHER_SKIN : PersonalRandomTPNPC.NETHER_SKIN;
            glowingColor = ChatColor.DARK_RED;
        } else if (world.getEnvironment().equals(World.Environment.THE_END)) {
            npcSkin = type.equals(RandomTPNPC.Type.GROUP) ? GroupRandomTPNPC.END_SKIN : PersonalRandomTPNPC.END_SKIN;
            glowingColor = ChatColor.DARK_PURPLE;
        }
        // The id is taken from the NPCs loaded so far, so the new section must be written before
        // loadNPCs runs again.
        Integer id = getNewId();
        // createSection replaces any section already at this path with an empty one, so every
        // value below is written fresh.
        ConfigurationSection section = ConfigManager.CONFIG.getFileConfiguration().createSection(PATH_PREFIX + "." + id);
        section.set(RandomTPNPC.Value.TYPE.getPath(), type.name().toUpperCase());
        section.set(RandomTPNPC.Value.DESTINATION.getPath(), WorldOptions.format(world));
        section.set(RandomTPNPC.Value.ALIAS.getPath(), RandomTPNPC.Value.ALIAS.getDefault());
        section.set(RandomTPNPC.Value.PERMISSION.getPath(), RandomTPNPC.Value.PERMISSION.getDefault());
        section.set(RandomTPNPC.Value.GLOWING_COLOR.getPath(), glowingColor.name());
        section.set(RandomTPNPC.Value.CANCEL_DISTANCE.getPath(), RandomTPNPC.Value.CANCEL_DISTANCE.getDefault());
        section.set(RandomTPNPC.Value.FOLLOW_GAZE.getPath(), RandomTPNPC.Value.FOLLOW_GAZE.getDefault());
        section.set(RandomTPNPC.Value.COLLIDABLE.getPath(), RandomTPNPC.Value.COLLIDABLE.getDefault());
        // The texture and signature are stored alongside the other values so the NPC can be
        // rebuilt from the config alone on the next load.
        section.set(RandomTPNPC.Value.SKIN_VALUE.getPath(), npcSkin.getTexture());
        section.set(RandomTPNPC.Value.SKIN_SIGNATURE.getPath(), npcSkin.getSignature());
        // The Location is stored as a whole object under the location path.
        section.set(RandomTPNPC.Value.LOCATION.getPath(), location);
        // Reloading all NPCs is what creates the new NPC from the section just written. The player
        // is told it succeeded only if that reload does not throw.
        try {
            loadNPCs();
            MessagesManager.Message.PLAYERNPC_COMMAND_CREATE_SUCCESS.sendMessage(player);
        } catch (Exception e) {
            player.sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an unexpected error while creating NPC. Please contact §e@PluginSupport§c, and send the console log.");
            e.printStackTrace();
        }
    }

    public Integer getNewId(){
        int id = 1;
        // Returns the lowest id from 1 upward that is not in the loaded map, so ids freed by
        // removeNPC are reused. For example, with ids 1, 2 and 4 loaded this returns 3. It reads
        // the map filled by loadNPCs, so it must not run before the first load has completed.
        while(randomTPNPC.get(id) != null){
            id++;
        }
        return id;
    }

    public void removeNPC(RandomTPNPC randomTPNPC){
        FileConfiguration config = ConfigManager.CONFIG.getFileConfiguration();
        // Setting the path to null deletes this NPC's whole section. It is saved before the reload
        // so the file no longer contains it.
        config.set(PATH_PREFIX + "." + randomTPNPC.getId(), null);
        try {
            ConfigManager.CONFIG.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The in-game NPC is removed directly as well, because the reload below only removes NPCs
        // that are still in the map.
        randomTPNPC.remove();
        loadNPCs();
    }

    /**
     * Rebuilds every NPC from the config section under PATH_PREFIX and replaces the whole map.
     */
    public void loadNPCs(){
        // Every NPC from the previous load is removed before the map is replaced, so reloading
        // never leaves the old instances alongside the new ones.
        if(randomTPNPC != null) randomTPNPC.values().forEach(x -> x.remove());
        this.randomTPNPC = new HashMap<>();
        ConfigurationSection section = ConfigManager.CONFIG.getFileConfiguration().getConfigurationSection(PATH_PREFIX);
        // With no NPC section in the config the map stays empty rather than null, so lookups and
        // the join listener still work.
        if(section == null) return;
        for(String npcID : section.getKeys(false)){
            try {
                Integer id = Integer.parseInt(npcID);
                ConfigurationSection npcSection = section.getConfigurationSection(npcID);
                RandomTPNPC.Type type = RandomTPNPC.Type.PERSONAL;
                // An entry without a type is read as PERSONAL. A stored type is upper-cased before
                // valueOf, so lowercase values in the file still match. An unknown name throws and
                // is reported by the catch below.
                if(npcSection.contains(RandomTPNPC.Value.TYPE.getPath())) type = RandomTPNPC.Type.valueOf(npcSection.getString(RandomTPNPC.Value.TYPE.getPath()).toUpperCase());
                if(type.equals(RandomTPNPC.Type.PERSONAL)){
                    this.randomTPNPC.put(id, new PersonalRandomTPNPC(id, npcSection));
                } else if(type.equals(RandomTPNPC.Type.GROUP)){
                    this.randomTPNPC.put(id, new GroupRandomTPNPC(id, npcSection));
                }
            } catch (Exception e) {
                Bukkit.getConsoleSender().sendMessage(RandomTeleportPlugin.getInstance().getPrefix() + "§cThere was an error loading NPC #" + npcID +" §7(" + e.getLocalizedMessage());
            }
        }
        // The config is saved after every load, so sections written by setupNPC reach the file
        // through this call.
        try {
            ConfigManager.CONFIG.save();
        } catch (IOException e) {}
        // Each loaded NPC is put into its idle state for every player already online. Players who
        // join later are handled by onJoin.
        for(Player online : Bukkit.getOnlinePlayers()){
            randomTPNPC.values().forEach(x -> x.setIdle(online));
        }
    }

    /**
     * Returns the live map itself, not a copy. It is null until the first load has run.
     */
    public HashMap<Integer, RandomTPNPC> getMapNPC(){
        return this.randomTPNPC;
    }

    public RandomTPNPC getNPC(Integer id){
        return this.randomTPNPC.get(id);
    }

    /**
     * Gives the suggestions for a skin type, matched without regard to case. The extra types "url"
     * and "npc" list websites and global NPC codes. Any other type gives an empty list.
     */
    public List<String> getSuggestedSkins(String type){
        if(type.equalsIgnoreCase(NPC.Skin.Type.MINECRAFT.name())){
            return NPC.Skin.Minecraft.getSuggestedSkinNames();
        } else if(type.equalsIgnoreCase(NPC.Skin.Type.MINESKIN.name())){
            return NPC.Skin.MineSkin.getSuggestedSkinNames();
        } else if(type.equalsIgnoreCase(NPC.Skin.Type.CUSTOM.name())){
            return NPC.Skin.Custom.getSuggestedSkinNames();
        } else if(type.equalsIgnoreCase("url")){
            return NPC.Skin.MineSkin.getSuggestedSkinWebsites();
        } else if(type.equalsIgnoreCase("npc")){
            List<String> names = new ArrayList<>();
            NPCLib.getInstance().getAllGlobalNPCs().forEach(x -> names.add(x.getCode()));
            return names;
        }
        return new ArrayList<>();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // The map is null until the delayed first load has run, so players who join before then
        // are skipped.
        if(getMapNPC() == null) return;
        getMapNPC().values().stream()
                .filter(x -> x.getNPC().hasPlayer(player))
                .forEach(x -> x.setIdle(player));
    }

    @EventHandler
    public void onComplete(PlayerRandomTeleportEvent event){
        Player player = event.getPlayer();
        // Only teleports started by an NPC are handled here. The handler is cast to the
        // RandomTPNPC type only after that check.
        if(!event.getSearchTask().getHandler().getType().equals(TeleportationHandler.Type.NPC)) return;
        TeleportationHandler<RandomTPNPC> handler = event.getSearchTask().getHandler();
        handler.getValue().setIdle(player);
    }

    @EventHandler
    public void onCancel(PlayerCancelRandomTPEvent event){
        Player player = event.getPlayer();
        if(!event.getSearchTask().getHandler().getType().equals(TeleportationHandler.Type.NPC)) return;
        TeleportationHandler<RandomTPNPC> handler = event.getSearchTask().getHandler();
        // A cancelled group teleport does not set the NPC back to idle for the player who
        // cancelled it.
        if(!handler.isGroupTeleport()) handler.getValue().setIdle(player);
    }

    public void updateSkin(CommandSender commandSender, RandomTPNPC npc, String[] args){
        // args[2] is the skin type and args[3] the skin name, so the command must supply at least
        // four arguments.
        updateSkin(commandSender, npc, args[2], args[3]);
    }

    /**
     * Sets the skin of an NPC from one of five sources chosen by type, compared without regard to
     * case. An unknown type gets the message listing the types.
     */
    public void updateSkin(CommandSender commandSender, RandomTPNPC npc, String type, String skinName){
        if(type.equalsIgnoreCase(NPC.Skin.Type.MINECRAFT.name())){
            CompletableFuture<NPC.Skin.Minecraft.FetchResult> futureResult = NPC.Skin.Minecraft.fetchSkinAsync(RandomTeleportPlugin.getInstance(), skinName);
            // This callback runs when the asynchronous fetch completes, after this method has
            // returned. Feedback reaches the sender only from inside it.
            futureResult.thenAccept(result -> {
                // A fetch that found nothing or ended with an error gets the not-found message,
                // and the skin is left unchanged.
                if(!result.hasFound() || result.hasError()){
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                npc.setSkin(result.getSkin().getTexture(), result.getSkin().getSignature());
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", "" + result.getSkin().getName()), Pair.of("type", result.getSkin().getType().name().toLowerCase()));
            });
        } else if(type.equalsIgnoreCase(NPC.Skin.Type.MINESKIN.name())){
            CompletableFuture<NPC.Skin.MineSkin.FetchResult> futureResult = NPC.Skin.MineSkin.fetchSkinAsync(RandomTeleportPlugin.getInstance(), skinName);
            futureResult.thenAccept(result -> {
                if(!result.hasFound() || result.hasError()){
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                npc.setSkin(result.getSkin().getTexture(), result.getSkin().getSignature());
                // MineSkin results are reported by their id with a leading "#", not by name.
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", "#" + result.getSkin().getId()), Pair.of("type", result.getSkin().getType().name().toLowerCase()));
            });
        } else if(type.equalsIgnoreCase(NPC.Skin.Type.CUSTOM.name())){
            CompletableFuture<NPC.Skin.Custom> futureResult = NPC.Skin.Custom.fetchCustomSkinAsync(skinName);
            futureResult.thenAccept(result -> {
                // For custom skins a null result means that no skin has that name.
                if(result == null){
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                npc.setSkin(result.getTexture(), result.getSignature());
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", result.getFullSkinCode()), Pair.of("type", result.getType().name().toLowerCase()));
            });
        } else if(type.equalsIgnoreCase("url")){
            CompletableFuture<NPC.Skin.MineSkin.FetchResult> futureResult = NPC.Skin.MineSkin.generateSkinFromURLAsync(skinName);
            futureResult.thenAccept(result -> {
                if(!result.hasFound() || result.hasError()){
                    MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                    return;
                }
                npc.setSkin(result.getSkin().getTexture(), result.getSkin().getSignature());
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", "#" + result.getSkin().getId()), Pair.of("type", result.getSkin().getType().name().toLowerCase()));
            });
        } else if(type.equalsIgnoreCase("npc")){
            // Global NPCs are looked up at once with no fetch, so this branch runs entirely on the
            // calling thread.
            if(!NPCLib.getInstance().hasGlobalNPC(skinName)){
                MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_NOT_FOUND.sendMessage(commandSender);
                return;
            }
            NPC.Global global = NPCLib.getInstance().getGlobalNPC(skinName);
            npc.setSkin(global.getSkin().getTexture(), global.getSkin().getSignature());
            MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_SUCCESS.sendMessage(commandSender, Pair.of("id", "#" + npc.getId()), Pair.of("skin", global.getSkin().getName()), Pair.of("type", global.getSkin().getType().name().toLowerCase()));
        } else {
            MessagesManager.Message.PLAYERNPC_COMMAND_SETSKIN_TYPE.sendMessage(commandSender);
        }
    }
}
