/*
 * Stand-in for the servers the app talks to and that cannot be had here: the JaltaNia courier
 * backend (API_BASE_URL .../api/), ViaCEP (.../viacep/), Nominatim (.../nominatim/) and the OSRM
 * routing service (.../osrm/route/v1/driving/). One JDK HttpServer on 127.0.0.1 (default port
 * 18089) keeps real in-memory state, a single Gson JsonObject loaded from /stubserver/seed.json,
 * and computes every answer from it. Auth: POST api/auth/login hands out a random token; every
 * other api/ call but register and the CEP and street lookups (which the registration form makes
 * before any login) needs "Authorization: Bearer <token>" (else 401 {"message":"Não autorizado"}).
 * Errors are {"message": "..."} in Portuguese; unit calls answer {"message": "..."}.
 *
 * Seeded data tests rely on (seed.json):
 * - Couriers: 1 "Carlos Silva" entregador@teste.com / senha123, complete profile, PIX
 *   carlos@pix.com.br, rating 4.8, saldo 37.50 (platform credits 701-703), one paid withdrawal
 *   of 50.00; 2 "Nina Souza" novo@teste.com / senha123, no address and no PIX (incomplete).
 *   A profile is complete when cep, endereco, numero, bairro, cidade, estado and PIX are filled.
 * - Restaurants: 1 Pizzaria Bella Napoli (Rua Augusta, 1500), 2 Sushi Yama (Rua Teodoro
 *   Sampaio, 800; obrigatoriedade_lote), 3 Burger do Bairro (Rua Oscar Freire, 900).
 * - Orders offered to couriers (no courier yet):
 *   101 single, restaurant 1, "pronto_para_coleta", codigo_entrega 1234, codigo_devolucao 4321,
 *       valor 8.50, the restaurant pays at pickup (coletar answers show_payment_swal + payment_info).
 *   102 + 103 batch (lote 1) of restaurant 2, both "em_preparo", valor_total 16.00, principal 102:
 *       102 ordem 1, codigo_entrega 2468, codigo_devolucao 8642, valor 7.00, requer_comprovante;
 *       103 ordem 2, codigo_entrega 1357, codigo_devolucao 7531, valor 9.00, paid on delivery
 *       (finalizar answers show_payment_swal + payment_info).
 * - Restaurant payments of courier 1: 501 (rest. 1, entrega 8.50, pode_negar), 502 (rest. 1,
 *   bonus 5.00), 503 (rest. 3, entrega 6.00, pode_negar) pending; 504 (rest. 2, 7.50) received.
 * - Streets (table "ruas", also the CEP table; Nominatim accepts a number up to numero_max):
 *   Avenida Paulista, Bela Vista, 01310-100 (1-2000); Rua Augusta, Consolação, 01305-000 (1-999)
 *   and Cerqueira César, 01412-000 (1000-2999); Rua Haddock Lobo, Cerqueira César, 01414-001
 *   (1-1500); Rua Harmonia, Vila Madalena, 05435-000 (1-1200); Rua Fradique Coutinho, Vila
 *   Madalena, 05416-001 (1-1500); Rua Teodoro Sampaio, Pinheiros, 05405-000 (1-2500); Rua Oscar
 *   Freire, Jardim Paulista, 01426-001 (1-2000), all São Paulo - SP; Rua Barão de Jaguara, Centro,
 *   Campinas - SP, 13015-001 (1-1500). E.g. "Rua Harmonia, 100, Vila Madalena, São Paulo, SP,
 *   Brazil" is found; with number 5000 nothing is, while "Rua Harmonia, Vila Madalena, São Paulo,
 *   Brazil" is.
 *
 * Order flow (statuses as the app's panel reads them): offered "em_preparo"/"pronto_para_coleta"
 * -> aceitar: "aceita" (an order already ready stays "pronto_para_coleta") -> coletar (only when
 * "pronto_para_coleta"; takes the ready orders of the batch along): "em_rota_de_entrega" ->
 * finalizar with codigo_entrega: "entregue", or "aguardando_comprovante" until the comprovante
 * upload when requer_comprovante. cancelamento: "solicitando_cancelamento"; the operator sets
 * "retorno_aprovado"; devolucao with codigo_devolucao: "devolvido". Delivering an order the
 * restaurant does not pay credits its value to the courier's JaltaNia saldo.
 *
 * Payments the restaurant makes at pickup or delivery are recorded as new pending "pagamentos"
 * (505, 506, ...), whose id is payment_info.idPagamento; a registered courier gets id 3, 4, ...
 *
 * Stub-only calls (no auth): POST /stub/pedidos/{id}/status {"status"} sets an order's status as
 * the restaurant or operator would; POST /stub/pedidos/{id}/chat {"mensagem"} adds an unread
 * attendant message. Java API for tests: start(port), port(), stop(), state(), routeRequests().
 * state() has the keys of seed.json: "pedidos" (status, id_entregador, mensagens with "lida",
 * motivo_cancelamento, comprovante), "entregadores" (is_online, latitude/longitude, fcm_token,
 * documento), "pagamentos", "creditos_jaltania", "saques", "sessoes" (token -> courier id).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final Set<String> OFERTAVEIS = Set.of("em_preparo", "pronto_para_coleta");
    private static final Set<String> FINAIS = Set.of("entregue", "devolvido", "cancelado");
    private static final List<String> PERFIL = List.of("nome", "telefone", "cep", "endereco", "numero",
            "complemento", "bairro", "cidade", "estado", "dados_bancarios_pix");

    /** A refusal: answered with this status and {"message": message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        JsonElement handle(Call call);
    }

    private record Route(String method, Pattern pattern, boolean auth, Handler handler) {
    }

    /** One request: path groups, raw body, query parameters and, on authenticated routes, the courier. */
    private static final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        JsonObject user;
        int status = 200;
        private JsonObject json;

        Call(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        int id() {
            return Integer.parseInt(path.group(1));
        }

        int userId() {
            return user.get("id").getAsInt();
        }

        JsonObject json() {
            if (json == null) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "Requisição inválida.");
                }
            }
            return json;
        }

        String text(String key) {
            return str(json(), key).trim();
        }

        Map<String, Multipart.Part> multipart() {
            return Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
    }

    private final JsonObject state;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private int routeRequests;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("/stubserver/seed.json is not on the classpath");
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    // ── Java API ──────────────────────────────────────────────────────────────

    /** Starts a server with fresh seeded state on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("StubServer could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A deep copy of the whole state (the keys of seed.json, plus what the calls added). */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    /** How many OSRM route requests were answered. */
    public synchronized int routeRequests() {
        return routeRequests;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        // The server's dispatcher thread keeps the process running until it is killed.
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ── HTTP plumbing ─────────────────────────────────────────────────────────

    private void serve(HttpExchange exchange) {
        int status = 200;
        JsonElement body = null;
        try {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(path);
                    if (!r.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
                    Call call = new Call(exchange, m, in);
                    if (r.auth) call.user = authenticate(exchange);
                    body = r.handler.handle(call);
                    status = call.status;
                    break;
                }
            }
            if (body == null) throw new ApiError(404, "Rota não encontrada.");
        } catch (ApiError e) {
            status = e.status;
            body = msg(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = msg("Erro interno do servidor.");
        }
        try (OutputStream os = exchange.getResponseBody()) {
            byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            os.write(out);
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            JsonElement id = state.getAsJsonObject("sessoes").get(header.substring(7).trim());
            if (id != null) return find("entregadores", id.getAsInt());
        }
        throw new ApiError(401, "Não autorizado");
    }

    private void on(String method, String path, boolean auth, Handler handler) {
        String regex = path.replace("{id}", "(\\d+)").replace("{s}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), auth, handler));
    }

    private void registerRoutes() {
        on("POST", "/api/auth/login", false, this::login);
        on("POST", "/api/auth/register", false, this::register);
        on("PUT", "/api/entregador/status", true, this::status);
        on("POST", "/api/entregador/localizacao", true, c -> {
            c.user.add("latitude", c.json().get("latitude"));
            c.user.add("longitude", c.json().get("longitude"));
            return msg("Localização atualizada.");
        });
        on("GET", "/api/entregador/painel", true, this::painel);
        on("POST", "/api/entregador/entregas/aceitar", true, this::aceitar);
        on("POST", "/api/entregador/pedidos/{id}/coletar", true, this::coletar);
        on("POST", "/api/entregador/pedidos/{id}/finalizar", true, this::finalizar);
        on("POST", "/api/entregador/pedidos/{id}/comprovante", true, this::comprovante);
        on("POST", "/api/entregador/pedidos/{id}/cancelamento", true, this::cancelamento);
        on("POST", "/api/entregador/pedidos/{id}/devolucao", true, this::devolucao);
        on("GET", "/api/entregador/pedidos/{id}/chat", true, this::chat);
        on("POST", "/api/entregador/pedidos/{id}/chat", true, c -> {
            adicionarMensagem(meuPedido(c), "entregador", c.text("mensagem"));
            return msg("Mensagem enviada.");
        });
        on("GET", "/api/entregador/perfil", true, this::perfil);
        on("PUT", "/api/entregador/perfil", true, this::atualizarPerfil);
        on("GET", "/api/entregador/cep/{s}", false, this::cep);
        on("GET", "/api/enderecos/sugestoes", false, c -> GeoServices.sugestoes(array("ruas"),
                c.query.get("q"), c.query.get("cidade"), c.query.get("estado")));
        on("POST", "/api/entregador/dispositivo", true, c -> {
            c.user.addProperty("fcm_token", c.text("fcm_token"));
            return msg("Dispositivo registrado.");
        });
        on("GET", "/api/entregador/financeiro", true, this::financeiro);
        on("POST", "/api/entregador/saque", true, this::saque);
        on("GET", "/api/entregador/pagamentos/historico", true, this::historicoPagamentos);
        on("POST", "/api/entregador/pagamentos/{id}/confirmar", true, c -> {
            JsonObject pg = meuPagamento(c);
            pg.addProperty("status", "recebido");
            pg.addProperty("data_confirmacao", agora());
            return msg("Recebimento confirmado.");
        });
        on("POST", "/api/entregador/pagamentos/{id}/negar", true, c -> {
            JsonObject pg = meuPagamento(c);
            if (!pg.get("pode_negar").getAsBoolean()) throw new ApiError(400, "Este pagamento não pode ser negado.");
            pg.addProperty("status", "negado");
            pg.addProperty("tipo_negacao", c.text("tipo"));
            return msg("Pagamento negado.");
        });
        on("GET", "/api/entregador/pendencias/restaurante/{id}", true, this::pendenciasRestaurante);
        on("GET", "/api/entregador/pendencias/jaltania", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cr : doEntregador("creditos_jaltania", c.userId())) {
                if (cr.get("id_saque").isJsonNull()) out.add(pendencia(cr, JsonNull.INSTANCE));
            }
            return out;
        });
        on("GET", "/viacep/ws/{s}/json/?", false, c -> GeoServices.viaCep(array("ruas"), c.path.group(1)));
        on("GET", "/nominatim/search/?", false, c -> GeoServices.nominatim(array("ruas"), c.query));
        on("GET", "/osrm/route/v1/driving/{s}", false, c -> {
            routeRequests++;
            // Only the coordinate segment reaches the answer, so the query string is ignored here,
            // unlike OSRM, which reads route options such as overview, geometries and steps from
            // it.
            return GeoServices.osrmRoute(c.path.group(1));
        });
        on("POST", "/stub/pedidos/{id}/status", false, c -> {
            JsonObject p = meuPedido(c);
            if (c.text("status").isEmpty()) throw new ApiError(400, "Informe o status.");
            p.addProperty("status", c.text("status"));
            return msg("Pedido #" + c.id() + " agora está " + c.text("status") + ".");
        });
        on("POST", "/stub/pedidos/{id}/chat", false, c -> {
            adicionarMensagem(meuPedido(c), "atendente", c.text("mensagem"));
            return msg("Mensagem do atendente enviada.");
        });
    }

    // ── Auth, status, profile ─────────────────────────────────────────────────

    private JsonElement login(Call c) {
        JsonObject u = findBy("entregadores", "email", c.text("email"));
        if (u == null || !str(u, "senha").equals(str(c.json(), "senha"))) {
            throw new ApiError(401, "E-mail ou senha inválidos.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.getAsJsonObject("sessoes").add(token, u.get("id"));
        return obj("auth_token", token, "user", pick(u, "id", "nome", "email"),
                "is_profile_complete", perfilCompleto(u));
    }

    private JsonElement register(Call c) {
        Map<String, Multipart.Part> parts = c.multipart();
        String email = parts.containsKey("email") ? parts.get("email").text().trim() : "";
        if (email.isEmpty() || !parts.containsKey("senha") || !parts.containsKey("nome")) {
            throw new ApiError(400, "Nome, e-mail e senha são obrigatórios.");
        }
        if (findBy("entregadores", "email", email) != null) throw new ApiError(400, "E-mail já cadastrado.");
        Multipart.Part doc = parts.get("documento");
        if (doc == null || doc.data().length == 0) throw new ApiError(400, "O documento é obrigatório.");
        JsonObject u = obj("id", nextId(array("entregadores")), "email", email, "dados_bancarios_pix", null,
                "avaliacao_media", null, "is_online", false, "documento", arquivo(doc));
        for (String k : List.of("nome", "telefone", "senha", "tipo_transporte", "placa_veiculo", "cep", "endereco",
                "numero", "complemento", "bairro", "cidade", "estado")) {
            u.addProperty(k, parts.containsKey(k) ? parts.get(k).text() : null);
        }
        array("entregadores").add(u);
        c.status = 201;
        return msg("Cadastro realizado com sucesso!");
    }

    private JsonElement status(Call c) {
        JsonElement online = c.json().get("is_online");
        if (online == null || !online.isJsonPrimitive()) throw new ApiError(400, "Informe o status.");
        c.user.addProperty("is_online", online.getAsBoolean());
        return msg(online.getAsBoolean() ? "Você está online." : "Você está offline.");
    }

    private static boolean perfilCompleto(JsonObject u) {
        for (String k : List.of("cep", "endereco", "numero", "bairro", "cidade", "estado", "dados_bancarios_pix")) {
            if (str(u, k).isBlank()) return false;
        }
        return true;
    }

    private JsonElement perfil(Call c) {
        JsonObject p = obj("id_usuario", c.user.get("id"), "email", c.user.get("email"));
        for (String k : PERFIL) p.add(k, c.user.has(k) ? c.user.get(k) : JsonNull.INSTANCE);
        return p;
    }

    /** Fills the fields the body carries (nulls leave a field as it is). */
    private JsonElement atualizarPerfil(Call c) {
        for (String k : PERFIL) {
            JsonElement v = c.json().get(k);
            if (v != null && !v.isJsonNull()) c.user.addProperty(k, v.getAsString());
        }
        return msg("Perfil atualizado com sucesso.");
    }

    private JsonElement cep(Call c) {
        JsonObject rua = GeoServices.ruaPorCep(array("ruas"), c.path.group(1));
        if (rua == null) {
            c.status = 404;
            return obj("message", "CEP não encontrado.", "erro", true);
        }
        return obj("logradouro", rua.get("logradouro"), "bairro", rua.get("bairro"), "cidade", rua.get("cidade"),
                "uf", rua.get("uf"));
    }

    // ── Painel ────────────────────────────────────────────────────────────────

    private JsonElement painel(Call c) {
        int uid = c.userId();
        JsonObject atual = entregaAtual(uid);
        boolean online = c.user.get("is_online").getAsBoolean();
        double ganhos = 0;
        int entregas = 0;
        for (JsonObject p : doEntregador("pedidos", uid)) {
            if ("entregue".equals(str(p, "status")) && str(p, "data_entrega").startsWith(LocalDate.now().toString())) {
                ganhos += valor(p, "valor_entrega");
                entregas++;
            }
        }
        JsonObject stats = obj("ganhos_hoje", money(ganhos), "entregas_hoje", entregas,
                "avaliacao_media", c.user.get("avaliacao_media"), "saldo_disponivel", money(saldo(uid)));
        return obj("entrega_atual", atual,
                "entregas_disponiveis", online && atual == null ? ofertas() : new JsonArray(), "stats", stats);
    }

    /** The courier's first open order (by ordem_entrega within a batch), as EntregaEmAndamento. */
    private JsonObject entregaAtual(int uid) {
        List<JsonObject> abertos = new ArrayList<>();
        for (JsonObject p : doEntregador("pedidos", uid)) {
            if (!FINAIS.contains(str(p, "status"))) abertos.add(p);
        }
        if (abertos.isEmpty()) return null;
        abertos.sort(Comparator.comparingInt((JsonObject p) -> intOr(p, "ordem_entrega"))
                .thenComparingInt(p -> p.get("id").getAsInt()));
        JsonObject p = abertos.get(0);
        JsonObject r = find("restaurantes", p.get("id_restaurante").getAsInt());
        int novas = 0;
        for (JsonElement m : p.getAsJsonArray("mensagens")) {
            JsonObject men = m.getAsJsonObject();
            if ("atendente".equals(str(men, "remetente")) && !men.get("lida").getAsBoolean()) novas++;
        }
        JsonObject e = obj("id_pedido", p.get("id"), "status_entrega", p.get("status"),
                "valor_entrega", p.get("valor_entrega"), "novas_mensagens_atendente", novas,
                "restaurante", obj("nome", r.get("nome_fantasia"), "endereco", r.get("endereco"),
                        "coordenadas", pick(r, "lat", "lon")),
                "cliente", cliente(p), "metodo_pagamento", p.get("metodo_pagamento"));
        if (!p.get("lote").isJsonNull()) {
            JsonArray fila = new JsonArray();
            for (JsonObject q : lote(p, uid)) {
                fila.add(obj("id_pedido", q.get("id"), "status_entrega", q.get("status"), "cliente", cliente(q),
                        "valor_entrega", q.get("valor_entrega"), "ordem_entrega", q.get("ordem_entrega")));
            }
            e.add("fila", fila);
        }
        return e;
    }

    /** Offered orders grouped per restaurant batch (lote); an order without lote is an offer of its own. */
    private JsonArray ofertas() {
        Map<String, List<JsonObject>> grupos = new LinkedHashMap<>();
        for (JsonObject p : doEntregador("pedidos", null)) {
            if (!p.get("id_entregador").isJsonNull() || !OFERTAVEIS.contains(str(p, "status"))) continue;
            String chave = p.get("lote").isJsonNull() ? "p" + p.get("id") : "l" + p.get("lote");
            grupos.computeIfAbsent(chave, k -> new ArrayList<>()).add(p);
        }
        JsonArray out = new JsonArray();
        for (List<JsonObject> grupo : grupos.values()) {
            grupo.sort(Comparator.comparingInt(p -> intOr(p, "ordem_entrega")));
            JsonObject r = find("restaurantes", grupo.get(0).get("id_restaurante").getAsInt());
            double total = 0;
            JsonArray resumo = new JsonArray();
            for (JsonObject p : grupo) {
                total += valor(p, "valor_entrega");
                JsonObject cl = p.getAsJsonObject("cliente");
                resumo.add(obj("id_pedido", p.get("id"), "endereco_entrega_resumido",
                        str(cl, "logradouro") + ", " + str(cl, "numero") + " - " + str(cl, "bairro"),
                        "valor", p.get("valor_entrega")));
            }
            boolean batch = grupo.size() > 1;
            out.add(obj("is_batch", batch, "obrigatoriedade_lote", batch && r.get("obrigatoriedade_lote").getAsBoolean(),
                    "restaurante_nome", r.get("nome_fantasia"), "endereco_coleta", r.get("endereco"),
                    "valor_total", money(total), "pedidos", resumo, "id_pedido_principal", grupo.get(0).get("id")));
        }
        return out;
    }

    private static JsonObject cliente(JsonObject pedido) {
        JsonObject cl = pedido.getAsJsonObject("cliente");
        return obj("nome", cl.get("nome"), "endereco", obj("logradouro", cl.get("logradouro"),
                "numero", cl.get("numero"), "bairro", cl.get("bairro"), "coordenadas", pick(cl, "lat", "lon")));
    }

    // ── Delivery flow ─────────────────────────────────────────────────────────

    private JsonElement aceitar(Call c) {
        JsonElement ids = c.json().get("ids_pedidos");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) {
            throw new ApiError(400, "Nenhum pedido informado.");
        }
        List<JsonObject> escolhidos = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject p = find("pedidos", id.getAsInt());
            if (p == null) throw new ApiError(404, "Pedido #" + id + " não encontrado.");
            if (!p.get("id_entregador").isJsonNull() || !OFERTAVEIS.contains(str(p, "status"))) {
                throw new ApiError(409, "O pedido #" + id + " já foi aceito por outro entregador.");
            }
            escolhidos.add(p);
        }
        for (JsonObject p : escolhidos) {
            p.addProperty("id_entregador", c.userId());
            if (!"pronto_para_coleta".equals(str(p, "status"))) p.addProperty("status", "aceita");
        }
        return msg(escolhidos.size() > 1 ? "Lote aceito com sucesso." : "Entrega aceita com sucesso.");
    }

    /** Picks up the order and the other ready orders of its batch; answers a payment when the restaurant pays now. */
    private JsonElement coletar(Call c) {
        JsonObject p = meuPedido(c);
        if (!"pronto_para_coleta".equals(str(p, "status"))) {
            throw new ApiError(400, "O pedido ainda não está pronto para coleta.");
        }
        JsonObject info = null;
        for (JsonObject q : lote(p, c.userId())) {
            if (!"pronto_para_coleta".equals(str(q, "status"))) continue;
            q.addProperty("status", "em_rota_de_entrega");
            q.addProperty("data_coleta", agora());
            if ("coleta".equals(str(q, "restaurante_paga")) && info == null) info = registrarPagamento(q);
        }
        return obj("show_payment_swal", info != null, "payment_info", info);
    }

    private JsonElement finalizar(Call c) {
        JsonObject p = meuPedido(c);
        if (!Set.of("em_rota_de_entrega", "coletada").contains(str(p, "status"))) {
            throw new ApiError(400, "O pedido ainda não foi coletado.");
        }
        if (!str(p, "codigo_entrega").equals(c.text("codigo"))) throw new ApiError(400, "Código de entrega inválido.");
        boolean comprovante = p.get("requer_comprovante").getAsBoolean();
        JsonObject info = null;
        if (comprovante) {
            p.addProperty("status", "aguardando_comprovante");
        } else {
            info = entregar(p);
        }
        return obj("requer_comprovante", comprovante, "show_payment_swal", info != null, "payment_info", info,
                "next_in_batch", proximoNoLote(p, c.userId()));
    }

    private JsonElement comprovante(Call c) {
        JsonObject p = meuPedido(c);
        if (!"aguardando_comprovante".equals(str(p, "status"))) {
            throw new ApiError(400, "Este pedido não aguarda comprovante.");
        }
        Multipart.Part file = c.multipart().get("comprovante");
        if (file == null || file.data().length == 0) throw new ApiError(400, "Envie a foto do comprovante.");
        p.add("comprovante", arquivo(file));
        JsonObject info = entregar(p);
        return obj("requer_comprovante", false, "show_payment_swal", info != null, "payment_info", info,
                "next_in_batch", proximoNoLote(p, c.userId()));
    }

    /** Marks the order delivered; the restaurant pays it now (its PaymentInfo is answered) or the saldo is credited. */
    private JsonObject entregar(JsonObject p) {
        p.addProperty("status", "entregue");
        p.addProperty("data_entrega", agora());
        String paga = str(p, "restaurante_paga");
        if ("entrega".equals(paga)) return registrarPagamento(p);
        if (paga.isEmpty()) {
            JsonArray creditos = array("creditos_jaltania");
            creditos.add(obj("id", nextId(creditos), "id_entregador", p.get("id_entregador"), "id_pedido", p.get("id"),
                    "tipo", "entrega", "valor", p.get("valor_entrega"), "data", agora(), "id_saque", null));
        }
        return null;
    }

    /** Records a pending restaurant payment of the order's delivery value; answers its PaymentInfo. */
    private JsonObject registrarPagamento(JsonObject p) {
        JsonArray pagamentos = array("pagamentos");
        int id = nextId(pagamentos);
        pagamentos.add(obj("id", id, "id_entregador", p.get("id_entregador"), "id_restaurante", p.get("id_restaurante"),
                "id_pedido", p.get("id"), "tipo", "entrega", "valor", p.get("valor_entrega"), "data", agora(),
                "status", "pendente", "pode_negar", false));
        return obj("idPagamento", id, "valorEntrega", p.get("valor_entrega"));
    }

    private boolean proximoNoLote(JsonObject p, int uid) {
        for (JsonObject q : lote(p, uid)) {
            if (q != p && !FINAIS.contains(str(q, "status"))) return true;
        }
        return false;
    }

    private JsonElement cancelamento(Call c) {
        JsonObject p = meuPedido(c);
        if (c.text("motivo").isEmpty()) throw new ApiError(400, "Informe o motivo do cancelamento.");
        p.addProperty("motivo_cancelamento", c.text("motivo"));
        p.addProperty("status", "solicitando_cancelamento");
        return msg("Solicitação de cancelamento enviada.");
    }

    private JsonElement devolucao(Call c) {
        JsonObject p = meuPedido(c);
        if (!"retorno_aprovado".equals(str(p, "status"))) {
            throw new ApiError(400, "A devolução ainda não foi aprovada pela operação.");
        }
        if (!str(p, "codigo_devolucao").equals(c.text("codigo_devolucao"))) {
            throw new ApiError(400, "Código de devolução inválido.");
        }
        p.addProperty("status", "devolvido");
        p.addProperty("data_devolucao", agora());
        return msg("Devolução confirmada com sucesso.");
    }

    // ── Chat ──────────────────────────────────────────────────────────────────

    /** The order's messages; reading them marks the attendant's as read. */
    private JsonElement chat(Call c) {
        JsonArray mensagens = meuPedido(c).getAsJsonArray("mensagens");
        for (JsonElement m : mensagens) m.getAsJsonObject().addProperty("lida", true);
        return obj("mensagens", mensagens.deepCopy());
    }

    private void adicionarMensagem(JsonObject pedido, String remetente, String texto) {
        if (texto.isEmpty()) throw new ApiError(400, "A mensagem não pode estar vazia.");
        JsonArray mensagens = pedido.getAsJsonArray("mensagens");
        mensagens.add(obj("id", nextId(mensagens), "remetente", remetente, "mensagem", texto, "data_envio", agora(),
                "lida", "entregador".equals(remetente)));
    }

    // ── Finances ──────────────────────────────────────────────────────────────

    private JsonElement financeiro(Call c) {
        int uid = c.userId();
        Map<Integer, double[]> porRestaurante = new LinkedHashMap<>();
        for (JsonObject pg : doEntregador("pagamentos", uid)) {
            if (!"pendente".equals(str(pg, "status"))) continue;
            double[] totais = porRestaurante.computeIfAbsent(pg.get("id_restaurante").getAsInt(), k -> new double[2]);
            totais["bonus".equals(str(pg, "tipo")) ? 1 : 0] += valor(pg, "valor");
        }
        JsonArray aReceber = new JsonArray();
        porRestaurante.forEach((id, totais) -> aReceber.add(obj("id", id,
                "nome_fantasia", find("restaurantes", id).get("nome_fantasia"),
                "total_entregas", money(totais[0]), "total_bonus", money(totais[1]))));
        List<JsonObject> saques = doEntregador("saques", uid);
        saques.sort(Comparator.comparing((JsonObject s) -> str(s, "data_solicitacao")).reversed());
        JsonArray historico = new JsonArray();
        for (JsonObject s : saques) historico.add(pick(s, "valor_solicitado", "status", "data_solicitacao"));
        return obj("a_receber_restaurantes", aReceber, "saldo_jaltania", Math.round(saldo(uid) * 100) / 100.0,
                "historico_saques", historico);
    }

    /** The courier's JaltaNia balance: platform credits not yet withdrawn. */
    private double saldo(int uid) {
        double total = 0;
        for (JsonObject cr : doEntregador("creditos_jaltania", uid)) {
            if (cr.get("id_saque").isJsonNull()) total += valor(cr, "valor");
        }
        return total;
    }

    /** Requests the whole balance: a "pendente" saque that takes the credits along. */
    private JsonElement saque(Call c) {
        int uid = c.userId();
        if (c.text("chave_pix").isEmpty()) throw new ApiError(400, "Informe a chave PIX para o saque.");
        double saldo = saldo(uid);
        if (saldo <= 0) throw new ApiError(400, "Saldo insuficiente para saque.");
        int id = nextId(array("saques"));
        array("saques").add(obj("id", id, "id_entregador", uid, "valor_solicitado", money(saldo), "status", "pendente",
                "chave_pix", c.text("chave_pix"), "observacoes", c.json().get("observacoes"), "data_solicitacao", agora()));
        for (JsonObject cr : doEntregador("creditos_jaltania", uid)) {
            if (cr.get("id_saque").isJsonNull()) cr.addProperty("id_saque", id);
        }
        return msg("Saque solicitado com sucesso.");
    }

    private JsonElement historicoPagamentos(Call c) {
        List<JsonObject> pagamentos = doEntregador("pagamentos", c.userId());
        pagamentos.sort(Comparator.comparing((JsonObject pg) -> str(pg, "data")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject pg : pagamentos) {
            JsonObject h = pick(pg, "id", "tipo", "valor", "pode_negar", "status");
            h.addProperty("data_pagamento_formatada", formatada(str(pg, "data")));
            h.add("nome_fantasia", find("restaurantes", pg.get("id_restaurante").getAsInt()).get("nome_fantasia"));
            out.add(h);
        }
        return out;
    }

    private JsonObject meuPagamento(Call c) {
        JsonObject pg = find("pagamentos", c.id());
        if (pg == null || !isDe(pg, c.userId())) throw new ApiError(404, "Pagamento não encontrado.");
        if (!"pendente".equals(str(pg, "status"))) throw new ApiError(400, "Este pagamento já foi processado.");
        return pg;
    }

    private JsonElement pendenciasRestaurante(Call c) {
        JsonObject r = find("restaurantes", c.id());
        if (r == null) throw new ApiError(404, "Restaurante não encontrado.");
        JsonArray out = new JsonArray();
        for (JsonObject pg : doEntregador("pagamentos", c.userId())) {
            if (pg.get("id_restaurante").getAsInt() == c.id() && "pendente".equals(str(pg, "status"))) {
                out.add(pendencia(pg, r.get("nome_fantasia")));
            }
        }
        return out;
    }

    private static JsonObject pendencia(JsonObject item, JsonElement nomeFantasia) {
        return obj("tipo", item.get("tipo"), "id_pedido", item.get("id_pedido").getAsString(), "valor", item.get("valor"),
                "data_formatada", formatada(str(item, "data")), "nome_fantasia", nomeFantasia);
    }

    // ── State helpers ─────────────────────────────────────────────────────────

    private JsonArray array(String name) {
        return state.getAsJsonArray(name);
    }

    /** The live objects of a state array; only the courier's when uid is given. */
    private List<JsonObject> doEntregador(String name, Integer uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (uid == null || isDe(e.getAsJsonObject(), uid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static boolean isDe(JsonObject o, int uid) {
        JsonElement id = o.get("id_entregador");
        return id != null && !id.isJsonNull() && id.getAsInt() == uid;
    }

    private JsonObject find(String name, int id) {
        for (JsonElement e : array(name)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findBy(String name, String key, String value) {
        for (JsonElement e : array(name)) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The order of the path; on courier routes only when it is the caller's (404 otherwise). */
    private JsonObject meuPedido(Call c) {
        JsonObject p = find("pedidos", c.id());
        if (p == null || (c.user != null && !isDe(p, c.userId()))) throw new ApiError(404, "Pedido não encontrado.");
        return p;
    }

    /** The courier's orders of p's batch by ordem_entrega, or just p when it has no batch. */
    private List<JsonObject> lote(JsonObject p, int uid) {
        if (p.get("lote").isJsonNull()) return List.of(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : doEntregador("pedidos", uid)) {
            if (p.get("lote").equals(q.get("lote"))) out.add(q);
        }
        out.sort(Comparator.comparingInt(q -> intOr(q, "ordem_entrega")));
        return out;
    }

    private static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement e : items) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** A JSON object from key/value pairs; values that are not JsonElements go through Gson (null -> null). */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A new object with the given members of o (null where absent). */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return out;
    }

    static JsonObject msg(String text) {
        return obj("message", text);
    }

    /** A string member, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double valor(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String agora() {
        return LocalDateTime.now().format(ISO);
    }

    private static String formatada(String iso) {
        return LocalDateTime.parse(iso, ISO).format(BR);
    }

    private static JsonObject arquivo(Multipart.Part part) {
        return obj("nome_arquivo", part.filename(), "content_type", part.contentType(), "tamanho", part.data().length,
                "conteudo_base64", Base64.getEncoder().encodeToString(part.data()));
    }
}
