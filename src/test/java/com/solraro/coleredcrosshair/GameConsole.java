package com.solraro.coleredcrosshair;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in game with the mod in a JVM of its own, as the README's start command does, and reads its console. */
abstract class GameConsole {
    @TempDir
    Path gameDir;

    /** Types the lines into the console of a game started on {@link #gameDir} and returns all that it printed. */
    String play(String... lines) throws IOException, InterruptedException {
        // Runs the game with this JVM's own java binary and class path, so it loads the same
        // classes as the test. Error output is merged in so the transcript holds both.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.KnotClient", gameDir.toString())
            .redirectErrorStream(true)
            .start();
        // Closing the writer ends the game's standard input after the last line has been typed.
        try (Writer input = new OutputStreamWriter(game.getOutputStream(), UTF_8)) {
            input.write(String.join("\n", lines) + "\n");
        }
        // Read all output before waiting, so the game cannot stall on a full output pipe.
        String transcript = new String(game.getInputStream().readAllBytes(), UTF_8);
        game.waitFor();
        return transcript;
    }

    /** What the console printed after each time that {@code line} was typed, in order. */
    static List<String> outputs(String transcript, String line) {
        List<String> outputs = new ArrayList<>();
        // Blocks start at each "> " prompt. For example, "> hud\nA\n> x\n" gives the output "A\n"
        // for "hud".
        String[] blocks = transcript.replace("[game] stopped\n", "").split("(?m)^> ");
        for (String block : blocks) {
            if (block.startsWith(line + "\n")) {
                outputs.add(block.substring(line.length() + 1));
            }
        }
        return outputs;
    }
}
