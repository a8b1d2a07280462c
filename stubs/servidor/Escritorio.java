/*
 * Stand-in for the office's server (neomobile.phar), which can't be had here: a small working
 * replacement that answers the app's POSTs to http://ADDRESS/neomobile.phar/NAME.php from its own
 * data. It reads a data file (dados.xml beside it: company, users, carriers, settings and
 * protocols), keeps the protocols' state in memory, saves the signature images it receives into a
 * folder and logs each change on standard output. JDK only; run it as
 *
 *     java stubs/servidor/Escritorio.java PORT DATA_FILE [IMAGE_FOLDER]
 *
 * PORT 0 takes a free port; the first line printed names the port. It listens on loopback only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Escritorio {
    /** A protocol is "aberto" (open; handed to a carrier when portadorid is set), "assinado",
     *  "devolvido" (back at the office), "arquivado" or "cancelado". */
    static final class Protocolo {
        String numero, situacao, portadorid, emissao, retirada;
        Map<String, String> cliente = new LinkedHashMap<>();
        List<String> itens = new ArrayList<>();
    }

    static final String[] CAMPOS_CLIENTE = {"clienteid", "nome", "cnpj_cpf", "resp", "endereco", "numero",
            "complemento", "bairro", "cidade", "uf", "cep", "tel_ddd", "telefone"};

    final Element dados;
    final Map<String, String> usuarios = new HashMap<>();
    final List<Element> portadores = new ArrayList<>();
    final Map<String, Protocolo> protocolos = new LinkedHashMap<>();
    final File imagens;

    Escritorio(File arquivo, File imagens) throws Exception {
        dados = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo).getDocumentElement();
        this.imagens = imagens;
        for (Element usuario : filhos(dados, "usuario")) {
            usuarios.put(usuario.getAttribute("nome"), usuario.getAttribute("senha"));
        }
        portadores.addAll(filhos(dados, "portador"));
        for (Element p : filhos(dados, "protocolo")) {
            Protocolo protocolo = new Protocolo();
            protocolo.numero = p.getAttribute("numero");
            protocolo.situacao = p.getAttribute("situacao");
            protocolo.portadorid = p.getAttribute("portadorid");
            protocolo.emissao = p.getAttribute("emissao");
            protocolo.retirada = p.getAttribute("retirada");
            Element cliente = filhos(p, "cliente").get(0);
            for (String campo : CAMPOS_CLIENTE) {
                protocolo.cliente.put(campo, cliente.getAttribute(campo));
            }
            for (Element item : filhos(p, "item")) {
                protocolo.itens.add(item.getTextContent());
            }
            protocolos.put(protocolo.numero, protocolo);
        }
    }

    static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        NodeList nos = pai.getElementsByTagName(nome);
        for (int i = 0; i < nos.getLength(); i++) {
            lista.add((Element) nos.item(i));
        }
        return lista;
    }

    public static void main(String[] args) throws Exception {
        Escritorio escritorio = new Escritorio(new File(args[1]), new File(args.length > 2 ? args[2] : "assinaturas"));
        escritorio.imagens.mkdirs();
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        servidor.createContext("/neomobile.phar/", escritorio::atende);
        servidor.start();
        System.out.println("Escritorio na porta " + servidor.getAddress().getPort());
    }

    void atende(HttpExchange troca) throws IOException {
        String pagina = troca.getRequestURI().getPath().substring("/neomobile.phar/".length());
        Map<String, Parte> campos = Parte.le(troca);
        String resposta;
        synchronized (this) {
            resposta = responde(pagina, campos);
        }
        byte[] corpo = resposta == null ? new byte[0] : resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", pagina.equals("teste.php") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
        troca.sendResponseHeaders(resposta == null ? 404 : 200, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    String responde(String pagina, Map<String, Parte> campos) throws IOException {
        String senhaExportacao = dados.getAttribute("senha_exportacao");
        boolean chave = senhaExportacao.equals(texto(campos, "senha_exportacao"));
        switch (pagina) {
            case "teste.php":
                return "<html><body>Servidor do escritorio respondendo</body></html>";
            case "seguranca.php":
                String senha = usuarios.get(texto(campos, "usuario"));
                if (senha != null && senha.equals(texto(campos, "senha"))) {
                    return "<dados><a>1</a><b>" + xml(senhaExportacao) + "</b><c>" + xml(dados.getAttribute("razao_social")) + "</c></dados>";
                }
                return "<dados><a>0</a><b></b><c></c></dados>";
            case "chave.php":
                return permissao(chave ? "SIM" : "NAO");
            case "nome_documento.php":
            case "unica_assinatura.php":
            case "somente_rubrica.php":
                return dados.getAttribute(pagina.substring(0, pagina.length() - 4)).equals("S") ? "S" : "N";
            case "portador.php":
                StringBuilder lista = new StringBuilder("<portadores>");
                for (Element portador : portadores) {
                    lista.append("<portador>");
                    for (String campo : new String[]{"portadorid", "usuario", "primeironome", "ultimonome"}) {
                        lista.append('<').append(campo).append('>').append(xml(portador.getAttribute(campo))).append("</").append(campo).append('>');
                    }
                    lista.append("</portador>");
                }
                return lista.append("</portadores>").toString();
            case "envia_protocolo.php": {
                Protocolo protocolo = protocolos.get(texto(campos, "protocolo").trim());
                if (protocolo == null || !protocolo.situacao.equals("aberto")) {
                    return "0";
                }
                protocolo.portadorid = texto(campos, "portadorid");
                System.out.println("envia_protocolo: " + protocolo.numero + " entregue ao portador " + protocolo.portadorid);
                return "1";
            }
            case "protocolos.php":
                return protocolos(texto(campos, "portadorid"), texto(campos, "somente_protocolo"));
            case "recebe.php": {
                if (!chave) {
                    return permissao("NAO");
                }
                Parte arquivo = campos.get("uploadedfile");
                if (arquivo == null || arquivo.arquivo == null || arquivo.bytes.length == 0) {
                    return permissao("UPLOAD_IMAGEM");
                }
                Protocolo protocolo = protocolos.get(texto(campos, "protocolo"));
                if (protocolo == null || !protocolo.situacao.equals("aberto")) {
                    return permissao("ARQUIVADO_CANCELADO");
                }
                File imagem = new File(imagens, protocolo.numero + ".jpg");
                Files.write(imagem.toPath(), arquivo.bytes);
                protocolo.situacao = "assinado";
                System.out.println("recebe: " + protocolo.numero + " assinado em " + texto(campos, "data") + " "
                        + texto(campos, "hora") + " por " + texto(campos, "recebidopor") + " (" + imagem + ")");
                return permissao("OK");
            }
            case "arquivaprotocolo.php": {
                if (!chave) {
                    return permissao("NAO");
                }
                for (String numero : Parte.valores(campos, "protocolo[]")) {
                    Protocolo protocolo = protocolos.get(numero);
                    if (protocolo != null && protocolo.situacao.equals("aberto")) {
                        protocolo.situacao = "devolvido";
                        protocolo.portadorid = "";
                        System.out.println("arquivaprotocolo: " + numero + " devolvido ao escritorio");
                    }
                }
                return permissao("OK");
            }
            default:
                return null;
        }
    }

    /** The open protocols handed to that carrier, or only the one named in somente. */
    String protocolos(String portadorid, String somente) {
        StringBuilder saida = new StringBuilder("<x>");
        for (Protocolo p : protocolos.values()) {
            if (!p.situacao.equals("aberto") || !p.portadorid.equals(portadorid)
                    || (!somente.isEmpty() && !somente.trim().equals(p.numero))) {
                continue;
            }
            saida.append("<descricaoprotocolo><protocolo>").append(xml(p.numero)).append("</protocolo>");
            for (Map.Entry<String, String> campo : p.cliente.entrySet()) {
                saida.append('<').append(campo.getKey()).append('>').append(xml(campo.getValue())).append("</").append(campo.getKey()).append('>');
            }
            saida.append("<emissao>").append(xml(p.emissao)).append("</emissao><retirada>").append(xml(p.retirada)).append("</retirada><itens>");
            for (String item : p.itens) {
                saida.append("<item>").append(xml(item)).append("</item>");
            }
            saida.append("</itens></descricaoprotocolo>");
        }
        return saida.append("</x>").toString();
    }

    static String permissao(String valor) {
        return "<permissao><x>" + valor + "</x></permissao>";
    }

    static String texto(Map<String, Parte> campos, String nome) {
        Parte parte = campos.get(nome);
        return parte == null ? "" : parte.texto();
    }

    static String xml(String valor) {
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One field of a request: a form value, or a multipart part with its bytes. */
    static final class Parte {
        String arquivo;
        byte[] bytes;
        List<String> outros = new ArrayList<>();

        String texto() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static List<String> valores(Map<String, Parte> campos, String nome) {
            List<String> lista = new ArrayList<>();
            Parte parte = campos.get(nome);
            if (parte != null) {
                lista.add(parte.texto());
                lista.addAll(parte.outros);
            }
            return lista;
        }

        /** Reads a urlencoded or multipart/form-data body (the app sends both). */
        static Map<String, Parte> le(HttpExchange troca) throws IOException {
            byte[] corpo = troca.getRequestBody().readAllBytes();
            String tipo = String.valueOf(troca.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Parte> campos = new LinkedHashMap<>();
            if (tipo.startsWith("multipart/form-data")) {
                String limite = "--" + tipo.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                // ISO-8859-1 keeps one char per byte, so the parts' bytes come back unchanged
                String todo = new String(corpo, StandardCharsets.ISO_8859_1);
                for (String bloco : todo.split(java.util.regex.Pattern.quote(limite))) {
                    int fim = bloco.indexOf("\r\n\r\n");
                    if (fim < 0) {
                        continue;
                    }
                    String cabecalho = bloco.substring(0, fim);
                    String conteudo = bloco.substring(fim + 4, Math.max(fim + 4, bloco.length() - 2));
                    String nome = cabecalho.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                    Parte parte = adiciona(campos, nome, conteudo.getBytes(StandardCharsets.ISO_8859_1));
                    if (cabecalho.contains("filename=\"")) {
                        parte.arquivo = cabecalho.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    }
                }
            } else if (corpo.length > 0) {
                for (String par : new String(corpo, StandardCharsets.ISO_8859_1).split("&")) {
                    String[] nomeValor = par.split("=", 2);
                    String valor = nomeValor.length > 1 ? URLDecoder.decode(nomeValor[1], "ISO-8859-1") : "";
                    adiciona(campos, URLDecoder.decode(nomeValor[0], "ISO-8859-1"), valor.getBytes(StandardCharsets.UTF_8));
                }
            }
            return campos;
        }

        private static Parte adiciona(Map<String, Parte> campos, String nome, byte[] bytes) {
            Parte existente = campos.get(nome);
            if (existente != null) {
                existente.outros.add(new String(bytes, StandardCharsets.UTF_8));
                return existente;
            }
            Parte parte = new Parte();
            parte.bytes = bytes;
            campos.put(nome, parte);
            return parte;
        }
    }
}
