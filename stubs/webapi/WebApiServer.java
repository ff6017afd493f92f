package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's web API server, which can't be had here (see shared/api.md). It serves
 * every endpoint the app calls, on in-memory data seeded at its start, and does the real work:
 * filters by store, text, style code and barcode, moves tickets through their stages, lowers stock,
 * creates tickets and records notifications. Run alone: java stubs/webapi/WebApiServer.java
 */
public class WebApiServer {
    static final String[] SHOE_KEYS = {"ID", "ShoeName", "StockCode", "StyleCode", "ColorCode", "StyleName",
            "ColorName", "Size", "Quantity", "Description", "Prod_id", "Prod_barcode", "Prod_barcode1",
            "Prod_barcode2", "Prod_prodname", "Prod_storenumber"};
    static final String[] TICKET_KEYS = {"TicketID", "CreatedDate", "RackLocation", "StockCode", "ColorCode", "Size",
            "CustomerName", "EmployeeName", "CurrentStock", "TicketBackgroundColor", "TicketGoneColor",
            "TicketButtonColor", "TicketNextStage", "OrderStatus", "EmployeeID", "ShoeID"};
    static final List<String> STAGES = Arrays.asList("ACCEPT", "SCAN", "FINISH", "DONE");
    /** Background, gone and button colour of each next stage. */
    static final Map<String, String[]> COLORS = Map.of(
            "ACCEPT", new String[]{"#FFF3E0", "#FFE0B2", "#FB8C00"},
            "SCAN", new String[]{"#E3F2FD", "#BBDEFB", "#1E88E5"},
            "FINISH", new String[]{"#E8F5E9", "#C8E6C9", "#43A047"},
            "DONE", new String[]{"#EEEEEE", "#E0E0E0", "#757575"});

    public final List<Map<String, String>> stores = new ArrayList<>();
    /** The sixteen keys of a shoe row, plus Rack, its rack location. Prod_storenumber is its store. */
    public final List<Map<String, String>> shoes = new ArrayList<>();
    /** EmployeeID to Name, Type ("SalesPerson" or "StoreMan") and Store. */
    public final Map<String, Map<String, String>> employees = new HashMap<>();
    /** PhoneID to EmployeeID. */
    public final Map<String, String> devices = new HashMap<>();
    /** TicketID, StoreID, ShoeID, EmployeeID, CustomerName, CreatedDate, TicketNextStage, OrderStatus. */
    public final List<Map<String, String>> tickets = new ArrayList<>();
    /** EmployeeID and TicketID of each notification sent. */
    public final List<List<String>> notifications = new ArrayList<>();
    private final HttpServer server;

    public WebApiServer(int port) throws IOException {
        stores.add(map("IPAddressID", "1", "Name", "City Centre", "IPAddress", "198.51.100.11"));
        stores.add(map("IPAddressID", "2", "Name", "Harbour Mall", "IPAddress", "198.51.100.12"));
        shoe("1", "Air Runner", "AR100", "Runner", "BLK", "Black", "9", "5", "198.51.100.11", "A1");
        shoe("2", "Air Runner", "AR100", "Runner", "WHT", "White", "10", "0", "198.51.100.11", "A2");
        shoe("3", "Court Classic", "CC200", "Classic", "RED", "Red", "8", "3", "198.51.100.11", "B1");
        shoe("4", "Air Runner", "AR100", "Runner", "BLK", "Black", "9", "7", "198.51.100.12", "C1");
        shoe("5", "Trail Hiker", "TH300", "Hiker", "GRN", "Green", "11", "2", "198.51.100.12", "C2");
        employees.put("1", map("Name", "Sam Sales", "Type", "SalesPerson", "Store", "198.51.100.11"));
        employees.put("2", map("Name", "Sid Store", "Type", "StoreMan", "Store", "198.51.100.11"));
        employees.put("3", map("Name", "Rita Sales", "Type", "SalesPerson", "Store", "198.51.100.11"));
        employees.put("4", map("Name", "Lee Sales", "Type", "SalesPerson", "Store", "198.51.100.12"));
        devices.put("SALES-1", "1");
        devices.put("STORE-1", "2");
        ticket("1001", "198.51.100.11", "1", "1", "Ann", "10:15", "FINISH");
        ticket("1002", "198.51.100.11", "3", "3", "Bob", "10:40", "ACCEPT");
        ticket("1003", "198.51.100.12", "4", "4", "Cal", "11:05", "ACCEPT");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new WebApiServer(80);
        System.out.println("Stand-in web API server on http://127.0.0.1:80");
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String answer = handle(exchange.getRequestURI().getPath(), form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.contains("\"Message\":\"Not found\"") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one request: the path in any case, with or without a trailing slash, and its form fields. */
    public synchronized String handle(String path, Map<String, String> form) {
        String store = form.get("StoreID");
        List<String> rows = new ArrayList<>();
        switch (path.toLowerCase().replaceAll("/+$", "")) {
            case "/quikkixapp/api/settings/getallipaddress":
                for (Map<String, String> s : stores) {
                    rows.add(json(s, "IPAddressID", "Name", "IPAddress"));
                }
                return success(rows);
            case "/quikkixapp/api/shoe/searchstylecodes": {
                String text = form.getOrDefault("SearchString", "").toLowerCase();
                Set<String> styleCodes = new LinkedHashSet<>();
                for (Map<String, String> shoe : shoes) {
                    if (shoe.get("Prod_storenumber").equals(store) && (shoe.get("ShoeName") + "\n" + shoe.get("StyleName")
                            + "\n" + shoe.get("StyleCode")).toLowerCase().contains(text)) {
                        styleCodes.add(shoe.get("StyleCode"));
                    }
                }
                for (String styleCode : styleCodes) {
                    rows.add(json(map("StyleCode", styleCode), "StyleCode"));
                }
                return success(rows);
            }
            case "/quikkixapp/api/shoe/getproductbystylecode":
            case "/quikkixapp/api/shoe/scanproduct": {
                String barcode = form.get("ProductBarcode");
                for (Map<String, String> shoe : shoes) {
                    boolean match = barcode == null ? shoe.get("StyleCode").equals(form.get("StyleCode"))
                            : hasBarcode(shoe, barcode);
                    if (shoe.get("Prod_storenumber").equals(store) && match) {
                        rows.add(json(shoe, SHOE_KEYS));
                    }
                }
                return success(rows);
            }
            case "/quikkixapp/api/shoe/updateshoestock": {
                Map<String, String> shoe = find(shoes, "ID", form.get("ShoeID"));
                if (shoe == null) {
                    return message("Unknown shoe");
                }
                if ("yes".equals(form.get("StockUpdate"))) {
                    int left = Integer.parseInt(shoe.get("Quantity")) - Integer.parseInt(form.get("Quantity"));
                    shoe.put("Quantity", String.valueOf(Math.max(0, left)));
                }
                return message("Success");
            }
            case "/quikkixapp/api/ticket/updateticketstage": {
                Map<String, String> ticket = find(tickets, "TicketID", form.get("TicketID"));
                if (ticket == null || !"active".equals(ticket.get("OrderStatus"))
                        || !ticket.get("TicketNextStage").equals(form.get("TicketStage"))) {
                    return message("Invalid ticket stage");
                }
                String next = STAGES.get(STAGES.indexOf(ticket.get("TicketNextStage")) + 1);
                ticket.put("TicketNextStage", next);
                if (next.equals("DONE")) {
                    ticket.put("OrderStatus", "deactive");
                }
                return "{\"Message\":\"Success\",\"Data\":" + json(ticketRow(ticket), "TicketNextStage",
                        "TicketBackgroundColor", "TicketGoneColor", "TicketButtonColor", "OrderStatus", "EmployeeID") + "}";
            }
            case "/quikkixapp/api/notification/ticketstageupdatenotification":
                notifications.add(Arrays.asList(form.get("EmployeeID"), form.get("TicketID")));
                return message("Success");
            case "/quikkixapp/api/ticket/gettickets": {
                Map<String, String> employee = employees.get(devices.get(form.get("PhoneID")));
                if (employee == null) {
                    return message("Unknown device");
                }
                boolean all = employee.get("Type").equals("StoreMan") || "true".equals(form.get("ViewAll"));
                for (int i = tickets.size() - 1; i >= 0; i--) {
                    Map<String, String> ticket = tickets.get(i);
                    if (ticket.get("StoreID").equals(store) && ticket.get("OrderStatus").equals("active")
                            && (all || ticket.get("EmployeeID").equals(devices.get(form.get("PhoneID"))))) {
                        rows.add(json(ticketRow(ticket), TICKET_KEYS));
                    }
                }
                return "{\"Message\":\"Success\",\"EmployeeType\":\"" + employee.get("Type") + "\",\"Data\":[" + String.join(",", rows) + "]}";
            }
            case "/quikkixapp/api/ticket/createticket": {
                String employeeID = devices.get(form.get("PhoneID"));
                Map<String, String> shoe = null;
                for (Map<String, String> s : shoes) {
                    if (s.get("Prod_storenumber").equals(store) && hasBarcode(s, form.get("ProductBarcode"))) {
                        shoe = s;
                    }
                }
                if (employeeID == null || shoe == null) {
                    return message(employeeID == null ? "Unknown device" : "Unknown product");
                }
                int id = 0;
                for (Map<String, String> ticket : tickets) {
                    id = Math.max(id, Integer.parseInt(ticket.get("TicketID")));
                }
                Map<String, String> ticket = ticket(String.valueOf(id + 1), store, shoe.get("ID"), employeeID,
                        form.get("CustomerName"), LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "ACCEPT");
                return "{\"Message\":\"Success\",\"Data\":" + json(ticketRow(ticket), TICKET_KEYS) + "}";
            }
            default:
                return message("Not found");
        }
    }

    private Map<String, String> ticketRow(Map<String, String> ticket) {
        Map<String, String> shoe = find(shoes, "ID", ticket.get("ShoeID"));
        Map<String, String> row = new HashMap<>(ticket);
        String[] colors = COLORS.get(ticket.get("TicketNextStage"));
        row.putAll(map("RackLocation", shoe.get("Rack"), "StockCode", shoe.get("StockCode"), "ColorCode", shoe.get("ColorCode"),
                "Size", shoe.get("Size"), "CurrentStock", shoe.get("Quantity"),
                "EmployeeName", employees.get(ticket.get("EmployeeID")).get("Name"),
                "TicketBackgroundColor", colors[0], "TicketGoneColor", colors[1], "TicketButtonColor", colors[2]));
        return row;
    }

    private static boolean hasBarcode(Map<String, String> shoe, String barcode) {
        return barcode != null && (barcode.equals(shoe.get("Prod_barcode")) || barcode.equals(shoe.get("Prod_barcode1"))
                || barcode.equals(shoe.get("Prod_barcode2")));
    }

    private void shoe(String id, String name, String style, String styleName, String color, String colorName,
                      String size, String quantity, String store, String rack) {
        shoes.add(map("ID", id, "ShoeName", name, "StockCode", style + "-" + color + "-" + size, "StyleCode", style,
                "ColorCode", color, "StyleName", styleName, "ColorName", colorName, "Size", size, "Quantity", quantity,
                "Description", name + " " + colorName, "Prod_id", "P" + id, "Prod_barcode", "89000" + id + "01",
                "Prod_barcode1", "89000" + id + "02", "Prod_barcode2", "89000" + id + "03",
                "Prod_prodname", name + " " + colorName + " " + size, "Prod_storenumber", store, "Rack", rack));
    }

    private Map<String, String> ticket(String id, String store, String shoeID, String employeeID, String customer,
                                       String created, String nextStage) {
        Map<String, String> ticket = map("TicketID", id, "StoreID", store, "ShoeID", shoeID, "EmployeeID", employeeID,
                "CustomerName", customer, "CreatedDate", created, "TicketNextStage", nextStage, "OrderStatus", "active");
        tickets.add(ticket);
        return ticket;
    }

    public Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> item : list) {
            if (item.get(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String success(List<String> rows) {
        return "{\"Message\":\"Success\",\"Data\":[" + String.join(",", rows) + "]}";
    }

    private static String message(String message) {
        return "{\"Message\":\"" + message + "\"}";
    }

    /** The given keys of a record as a JSON object of strings. */
    private static String json(Map<String, String> record, String... keys) {
        StringBuilder json = new StringBuilder("{");
        for (String key : keys) {
            String value = record.get(key).replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":\"").append(value).append('"');
        }
        return json.append('}').toString();
    }
}
