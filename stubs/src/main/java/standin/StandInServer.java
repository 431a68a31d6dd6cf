// Stand-in for a Paper server, to load and run the plug-in; see the README.
package standin;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Worlds, scheduler, commands, console and the plug-in's lifecycle. */
public final class StandInServer
        implements Server, GlobalRegionScheduler, LifecycleEventManager, Commands {

    /** Whose plug-in is being created: JavaPlugin's constructor reads it. */
    public static StandInServer loading;

    public final String name;
    public final File dataFolder;
    public final URLClassLoader jar;

    private final String main;
    private final Consumer<String> out;
    private final List<StandInWorld> worlds =
            List.of(
                    new StandInWorld("world", "overworld", new ArrayList<>()),
                    new StandInWorld("world_nether", "the_nether", new ArrayList<>()),
                    new StandInWorld("world_the_end", "the_end", new ArrayList<>()));
    private final List<Task> tasks = new ArrayList<>();
    private final List<LifecycleEventHandler<?>> handlers = new ArrayList<>();
    private final Map<String, BasicCommand> commands = new HashMap<>();
    private JavaPlugin plugin;
    private long ticks;

    /** Loads a plug-in jar or classes folder into {@code folder}; prints to {@code out}. */
    public StandInServer(Path folder, Path pluginJar, Consumer<String> out) throws IOException {
        this.out = out;
        jar = new URLClassLoader(new URL[] {pluginJar.toUri().toURL()}, getClass().getClassLoader());
        Map<String, String> description;
        try (InputStream in = jar.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        name = description.get("name");
        main = description.get("main");
        dataFolder = folder.resolve("plugins").resolve(name).toFile();
    }

    /** Creates and enables the plug-in, then runs its COMMANDS handlers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void enable() throws ReflectiveOperationException {
        loading = this;
        plugin = (JavaPlugin) Class.forName(main, true, jar).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        for (LifecycleEventHandler handler : handlers) {
            handler.run((ReloadableRegistrarEvent<Commands>) () -> this);
        }
    }

    /** One tick: every item ages, then the due tasks run. */
    public void tick() {
        ticks++;
        worlds.forEach(world -> world.items.forEach(item -> item.ticks++));
        for (Task task : List.copyOf(tasks)) {
            if (ticks >= task.first && (ticks - task.first) % task.period == 0 && tasks.contains(task)) {
                task.run.accept(task);
            }
        }
    }

    /** Runs a console line in {@code locale}; {@code false} once stopped. */
    public boolean console(Locale locale, String line) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (commands.containsKey(words[0])) {
            commands.get(words[0]).execute(() -> new Console(out, locale), args);
        } else if (words[0].equals("drop") && args.length >= 2) {
            for (StandInWorld world : worlds) {
                for (int i = world.name.equals(args[0]) ? Integer.parseInt(args[1]) : 0; i > 0; i--) {
                    world.items.add(new Dropped(args.length > 2 && args[2].equals("meta")));
                }
            }
        } else if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (!line.isBlank()) {
            out.accept("Unknown command: " + words[0]);
        }
        return true;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    @Override
    public ScheduledTask runAtFixedRate(
            Plugin owner, Consumer<ScheduledTask> run, long initialDelayTicks, long periodTicks) {
        // The owner is ignored: unlike Paper, which cancels a plug-in's scheduled tasks when
        // disabling it, nothing here does, and only ScheduledTask.cancel removes a task.
        Task task = new Task(this, run, ticks + initialDelayTicks, periodTicks);
        tasks.add(task);
        return task;
    }

    @Override
    public <E extends LifecycleEvent> void registerEventHandler(
            LifecycleEventType<?, ? extends E, ?> type, LifecycleEventHandler<? super E> handler) {
        handlers.add(handler);
    }

    @Override
    public Set<String> register(
            String label, String description, Collection<String> aliases, BasicCommand command) {
        Set<String> labels = new LinkedHashSet<>(List.of(label));
        labels.addAll(aliases);
        labels.removeIf(taken -> commands.putIfAbsent(taken, command) != null);
        return labels;
    }

    /** Prints what it is sent, rendered in {@code locale}. */
    private record Console(Consumer<String> out, Locale locale) implements CommandSender {

        @Override
        public void sendMessage(Component message) {
            out.accept(
                    PlainTextComponentSerializer.plainText()
                            .serialize(GlobalTranslator.render(message, locale)));
        }
    }

    /** Runs at tick {@code first}, then every {@code period}. */
    private record Task(StandInServer server, Consumer<ScheduledTask> run, long first, long period)
            implements ScheduledTask {

        @Override
        public CancelledState cancel() {
            server.tasks.remove(this);
            return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    /** A world of dropped items. */
    private record StandInWorld(String name, String key, List<Dropped> items) implements World {

        @Override
        public String getName() {
            return name;
        }

        @Override
        public NamespacedKey getKey() {
            return new NamespacedKey("minecraft", key);
        }

        @Override
        public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
            return items.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    /** A dropped item, its own stack. */
    private final class Dropped extends ItemStack implements Item {

        private final boolean meta;
        private int ticks;

        Dropped(boolean meta) {
            this.meta = meta;
        }

        @Override
        public boolean hasItemMeta() {
            return meta;
        }

        @Override
        public ItemStack getItemStack() {
            return this;
        }

        @Override
        public int getTicksLived() {
            return ticks;
        }

        @Override
        public void remove() {
            worlds.forEach(world -> world.items.remove(this));
        }
    }

    /** Runs the plug-in jar {@code args[0]} here, with standard input as console. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(""), Path.of(args[0]), System.out::println);
        server.enable();
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        Scanner in = new Scanner(System.in);
        for (boolean running = true; running; ) {
            String line = in.hasNextLine() ? in.nextLine() : "stop";
            try {
                running = thread.submit(() -> server.console(Locale.getDefault(), line)).get();
            } catch (ExecutionException ex) {
                System.out.println(ex.getCause());
            }
        }
        thread.shutdownNow();
    }
}
