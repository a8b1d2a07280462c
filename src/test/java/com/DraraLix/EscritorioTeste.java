/*
 * Runs the office server as a child JVM that executes a single Java source file, with port 0, a
 * data file and a new temp folder for the images it saves, and exposes the loopback address it
 * reports. The constructor reads the first output line to learn the port, then leaves the
 * remaining output to a daemon thread that fills log, which tests search for server-side events.
 */
package com.DraraLix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the office server's stand-in as the README does, on a free loopback port. */
class EscritorioTeste implements AutoCloseable {
    final Process processo;
    final String endereco;
    final File imagens;
    final List<String> log = new CopyOnWriteArrayList<String>();

    EscritorioTeste() throws Exception {
        imagens = Files.createTempDirectory("assinaturas").toFile();
        processo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servidor/Escritorio.java",
                "0", "stubs/servidor/dados.xml", imagens.getPath()).redirectErrorStream(true).start();
        final BufferedReader saida = new BufferedReader(new InputStreamReader(processo.getInputStream(), "UTF-8"));
        // Blocks until the server prints its first line, which must end in the port.
        String primeira = saida.readLine();
        endereco = "127.0.0.1:" + primeira.substring(primeira.lastIndexOf(' ') + 1);
        Thread leitor = new Thread() {
            public void run() {
                try {
                    // Errors are merged into this stream, so log also holds anything the server
                    // writes to stderr.
                    for (String linha; (linha = saida.readLine()) != null; ) {
                        log.add(linha);
                    }
                } catch (Exception e) {
                }
            }
        };
        leitor.setDaemon(true);
        leitor.start();
    }

    @Override
    public void close() {
        processo.destroy();
    }
}
