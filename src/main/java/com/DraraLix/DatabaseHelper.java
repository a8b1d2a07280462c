/*
 * Keeps the app's local SQLite store of protocols, their items, clients, carriers, configuration
 * and a demo flag. The inner OpenHelper creates or upgrades the schema when the constructor first
 * asks for a writable database. The public methods then run raw SQL, inserts, deletes and the
 * signature update against the shared myDataBase handle. demonstracao seeds ten sample protocols
 * when the DEMO table is empty, and DELETE_DEMONSTRACAO clears the data tables again. CONSULTA
 * returns the live Cursor, so closing it is left to the caller.
 */
package com.DraraLix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one open SQLiteDatabase in myDataBase, opened writable in the constructor. openDataBase
 * and ConectaBanco close the previous handle once the new one is open; createDataBase replaces it
 * without closing it.
 */
public class DatabaseHelper {

    /**
     * Full path used by checkDataBase, openDataBase and ConectaBanco. OpenHelper and
     * createDataBase pass only DB_NAME and let the Context resolve the location.
     */
    private static String DB_PATH = "/data/data/com.DraraLix/databases/";
    private static String DB_NAME = "neo";
    /**
     * Passed to SQLiteOpenHelper. A stored version lower than this makes the first
     * getWritableDatabase call run onUpgrade.
     */
    private static final int VERSAO_BANCO = 2;
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    OpenHelper openHelper;

    /**
     * getWritableDatabase runs OpenHelper.onCreate on a new file or onUpgrade on an older one, so
     * the schema exists before any other method runs.
     */
    public DatabaseHelper(Context context) {
        this.myContext = context;
        this.openHelper = new OpenHelper(this.myContext);
        this.myDataBase = this.openHelper.getWritableDatabase();
    }

    /**
     * When checkDataBase can open the file, nothing changes and the constructor's handle stays in
     * use.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            this.myDataBase = this.myContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Returns true only if the file opens read-only; any SQLiteException is swallowed and counts
     * as absent. The probe handle is closed at once, so it never replaces myDataBase.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * The new handle is read-only, so INSERT, UPDATE, DELETE and UPDATE_ASSINATURA throw until
     * ConectaBanco reopens it read-write. If openDatabase throws, the close below is skipped and
     * the previous handle stays in use.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        SQLiteDatabase anterior = this.myDataBase;
        this.myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
        anterior.close();
    }

    /**
     * Any exception is swallowed. Since the close comes after the open, a failed open leaves
     * myDataBase pointing at the earlier, still open handle.
     */
    public void ConectaBanco(Context ctx){
        try{
            SQLiteDatabase anterior = this.myDataBase;
            this.myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME , null,SQLiteDatabase.OPEN_READWRITE );
            anterior.close();
        } catch (Exception e) {

        }
    }

    /**
     * Errors while closing are ignored, so repeated calls do not throw.
     */
    public void close() {
        try {
            this.myDataBase.close();
        } catch (Exception e) {

        }
    }

    /**
     * STATUS has INTEGER affinity, so the text literal '1' matches stored 1. Signed rows (status
     * 2, set by UPDATE_ASSINATURA) are therefore kept, while all item and client rows are cleared
     * whatever their protocol's status.
     */
    public void DELETE_PROTOCOLOS(){
        this.myDataBase.execSQL("DELETE FROM PROTOCOLO WHERE STATUS ='1'");
        this.myDataBase.execSQL("DELETE FROM ITENS_PROTOCOLO");
        this.myDataBase.execSQL("DELETE FROM CLIENTE");
    }

    /**
     * The SQL runs exactly as passed, with no bound arguments, so values must already be embedded
     * and quoted in the string.
     */
    public Cursor CONSULTA(String sql) {
        return this.myDataBase.rawQuery(sql, null);
    }

    /**
     * For statements that return no rows; execSQL is used whatever the statement is.
     */
    public void UPDATE(String sql) {
        this.myDataBase.execSQL(sql);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Nothing is zero-padded: month 3, day 7 gives
     * "3/7/" plus the year, and 9 h 5 min 7 s gives "9:5:7". Date.getHours is the 0–23 hour in the
     * default time zone. The row is matched on PROTOCOLO = protId and STATUS becomes "2"; an
     * unknown id updates no row.
     */
    public void UPDATE_ASSINATURA(byte[] blob, String protId, String portador, String assinado_por, String assinado_por_doc){

        int mDay;
        int mMonth;
        int mYear;

        Calendar mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mDay = mCalendar.get(Calendar.DATE);
        mYear = mCalendar.get(Calendar.YEAR);
        String data_assinatura = Integer.toString(mMonth) + "/" + Integer.toString(mDay) + "/" + Integer.toString(mYear);
        Date dataAgora = mCalendar.getTime();
        int horas = dataAgora.getHours();
        int minutos = dataAgora.getMinutes();
        int segundos = dataAgora.getSeconds();
        String hora_assinatura = Integer.toString(horas) + ":" + Integer.toString(minutos) + ":" + Integer.toString(segundos);

        ContentValues values = new ContentValues();
        values.put("ASSINATURA", blob);
        values.put("STATUS", "2");
        values.put("PALM_DATA_ASSINATURA", data_assinatura);
        values.put("PALM_HORA_ASSINATURA", hora_assinatura);
        values.put("PALM_PORTADORID", portador);
        values.put("ASSINADO_POR", assinado_por);
        values.put("ASSINADO_POR_DOC", assinado_por_doc);
        this.myDataBase.update("PROTOCOLO", values, "PROTOCOLO = ?", new String[]{protId});
    }

    /**
     * Removes the protocol row plus every item and client row whose PROTOCOLOID equals protId, as
     * three separate statements without a transaction.
     */
    public void DELETE(String protId){
        this.myDataBase.delete("PROTOCOLO", "PROTOCOLO=?", new String[]{protId});
        this.myDataBase.delete("ITENS_PROTOCOLO", "PROTOCOLOID=?", new String[]{protId});
        this.myDataBase.delete("CLIENTE", "PROTOCOLOID=?", new String[]{protId});
    }

    /**
     * SQLiteDatabase.insert reports a failed insert by returning -1, and this method does not pass
     * that value on.
     */
    public void INSERT(String tabela, ContentValues values) {
        this.myDataBase.insert(tabela, null, values );
    }

    public void demonstracao() {
        // Seeding happens only while DEMO has no rows.
        Cursor rs = CONSULTA("SELECT COUNT(*) AS TOTAL FROM DEMO");
        rs.moveToFirst();

        // COUNT(*) always returns exactly one row, so moveToFirst cannot land on an empty cursor.
        if (rs.getString(rs.getColumnIndex("TOTAL")).equalsIgnoreCase("0")) {

            // Inserted first so that any later call finds a row in DEMO and skips the whole seed.
            ContentValues values_demo = new ContentValues();
            values_demo.put("ATIVO", "1");
            this.INSERT("DEMO", values_demo);

            // Carrier ID 1 is the PALM_PORTADORID given to every demo protocol below.
            ContentValues values_portador = new ContentValues();
            values_portador.put("ID", "1");
            values_portador.put("USUARIOID", "1");
            values_portador.put("NOME", "JOAO PORTADOR - DEMONSTRACAO");
            this.INSERT("PORTADOR", values_portador);

            // One client per protocol, PROTOCOLOID 1 to 10, reusing one ContentValues that is
            // cleared before each new row.
            ContentValues values_cliente = new ContentValues();
            values_cliente.put("PROTOCOLOID", "1");
            values_cliente.put("NOME", "COMÉRCIO DE SAPATOS DA VILA DALILA - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "MANUEL CARLOS");
            values_cliente.put("ENDERECO", "PÇ PADRE MANUEL");
            values_cliente.put("NUMERO", "16");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "VILA DALILA");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "2");
            values_cliente.put("NOME", "INDUSTRIA DE VELAS - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "JOSE MARQUES");
            values_cliente.put("ENDERECO", "RUA ABADIANIA");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "VILA GUILHERMINA");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "3");
            values_cliente.put("NOME", "JNEW INFORMATICA E COMERCIO - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "JOSE MARQUES");
            values_cliente.put("ENDERECO", "RUA GIL VICENTE");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "CIDADE PATRIARCA");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "4");
            values_cliente.put("NOME", "ADVOCACIA JOAO MENDES - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "JOSE MARIA");
            values_cliente.put("ENDERECO", "RUA JORDANIA");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "PARQUE SAVOY CITY");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "5");
            values_cliente.put("NOME", "MARCENARIA JOAO DA COSTA NETO - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "MARIO JORGE LOBO ZAGALLO");
            values_cliente.put("ENDERECO", "RUA ARCO VERDE");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "PARQUE DAS ACACIAS");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "6");
            values_cliente.put("NOME", "CASA DE IMOVEIS RIVALDO - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "ZENAIDEO");
            values_cliente.put("ENDERECO", "RUA PEIROPOLIS");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "PARQUE SANTO ANDRE");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "7");
            values_cliente.put("NOME", "MARMOARIA DA ZONA LESTE - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "ZENON");
            values_cliente.put("ENDERECO", "RUA JANDAIA DO SUL");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "PARQUE SANTO ANDRE");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "8");
            values_cliente.put("NOME", "LOJA DE TENIS E SAPATOS - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "MARIA HELENA");
            values_cliente.put("ENDERECO", "RUA PADRE ADELINO");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "VILA ESPERANCA");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "9");
            values_cliente.put("NOME", "DUDA CALÇADOS - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "MARIA EDUARDA");
            values_cliente.put("ENDERECO", "RUA JOAO ADELINO");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "PENHA");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();
            values_cliente.put("PROTOCOLOID", "10");
            values_cliente.put("NOME", "EMEMO INTERNET COMMUNITY - EMPRESA DE DEMONSTRACAO");
            values_cliente.put("CNPJ_CPF", "11.111.111/1111-11");
            values_cliente.put("RESP", "MAICON DE ALMEIDA");
            values_cliente.put("ENDERECO", "RUA FIRMINO TIBURCIO DA COSTA");
            values_cliente.put("NUMERO", "1");
            values_cliente.put("COMPLEMENTO", "");
            values_cliente.put("BAIRRO", "VILA NHOCUNE");
            values_cliente.put("CIDADE", "SAO PAULO");
            values_cliente.put("UF", "SP");
            values_cliente.put("CEP", "00000-000");
            values_cliente.put("TEL_DDD", "11");
            values_cliente.put("TELEFONE", "3000-0000");
            this.INSERT("CLIENTE", values_cliente);

            values_cliente.clear();

            ContentValues values_itens_prot = new ContentValues();
            // Five item rows for each of the ten protocol ids, 50 rows in all. The integer i is
            // stored directly into the INTEGER column.
            for (int i = 1; i <= 10; i++) {
                values_itens_prot.put("PROTOCOLOID", i);
                values_itens_prot.put("DESCRICAO", "PIS VALOR R$ 10,00 VENC. 20/08/2000");
                this.INSERT("ITENS_PROTOCOLO", values_itens_prot);
                values_itens_prot.clear();

                values_itens_prot.put("PROTOCOLOID", i);
                values_itens_prot.put("DESCRICAO", "COFINS VALOR R$ 88,00 VENC. 20/08/2000");
                this.INSERT("ITENS_PROTOCOLO", values_itens_prot);
                values_itens_prot.clear();

                values_itens_prot.put("PROTOCOLOID", i);
                values_itens_prot.put("DESCRICAO", "CONTRATO SOCIAL");
                this.INSERT("ITENS_PROTOCOLO", values_itens_prot);
                values_itens_prot.clear();

                values_itens_prot.put("PROTOCOLOID", i);
                values_itens_prot.put("DESCRICAO", "BALANCO DO SEGUNDO TRIMESTRE");
                this.INSERT("ITENS_PROTOCOLO", values_itens_prot);
                values_itens_prot.clear();

                values_itens_prot.put("PROTOCOLOID", i);
                values_itens_prot.put("DESCRICAO", "CARTEIRA DE TRABALHO");
                this.INSERT("ITENS_PROTOCOLO", values_itens_prot);
                values_itens_prot.clear();
            }

            ContentValues values_prot = new ContentValues();

            // Each protocol i points at client i and carrier 1 with STATUS "1", so
            // DELETE_PROTOCOLOS would remove all ten. PROTOCOLO is the primary key, so a second
            // seed with the same ids would make these inserts fail; the DEMO check prevents that.
            for (int i = 1; i <= 10; i++) {
                values_prot.put("PROTOCOLO", i);
                values_prot.put("CLIENTEID", i);
                values_prot.put("STATUS", "1");
                values_prot.put("PALM_PORTADORID", "1");
                values_prot.put("EMISSAO", "16/02/2012");
                values_prot.put("RETIRADA", "");
                this.INSERT("PROTOCOLO", values_prot);
                values_prot.clear();
            }
        }
        // Reached on both branches, so the count cursor is always closed.
        rs.close();
    }

    /**
     * Unlike DELETE_PROTOCOLOS, removes protocols of every status and also PORTADOR. DEMO and
     * CONFIGURACAO are left alone, so the kept DEMO row stops demonstracao from seeding again.
     */
    public void DELETE_DEMONSTRACAO(){
        this.myDataBase.execSQL("DELETE FROM PROTOCOLO");
        this.myDataBase.execSQL("DELETE FROM ITENS_PROTOCOLO");
        this.myDataBase.execSQL("DELETE FROM CLIENTE");
        this.myDataBase.execSQL("DELETE FROM PORTADOR");
    }

    /**
     * Static, so it holds no reference to a DatabaseHelper; it only reads the outer class's static
     * DB_NAME and VERSAO_BANCO.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DatabaseHelper.DB_NAME, null, VERSAO_BANCO);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String CREATE_PORTADOR_TABLE = "CREATE TABLE IF NOT EXISTS PORTADOR (" +
                    "ID INTEGER PRIMARY KEY, " +
                    "USUARIOID INTEGER, " +
                    "NOME VARCHAR(40))";

            final String CREATE_PROTOCOLO_TABLE = "CREATE TABLE IF NOT EXISTS PROTOCOLO (" +
                    "PROTOCOLO INTEGER PRIMARY KEY, " +
                    "ASSINATURA BLOB, " +
                    "CLIENTEID INTEGER, " +
                    "EMISSAO DATE, " +
                    "STATUS INTEGER, " +
                    "ARQUIVADO DATE, " +
                    "PALM_PORTADORID INTEGER, " +
                    "PALM_DATA_ASSINATURA DATE, " +
                    "PALM_HORA_ASSINATURA TIME, " +
                    "RETIRADA VARCHAR(10), " +
                    "ASSINADO_POR VARCHAR(100), " +
                    "ASSINADO_POR_DOC VARCHAR(50))";

            // Items and clients carry no key of their own; they link to PROTOCOLO only through
            // PROTOCOLOID, with no foreign-key constraint.
            final String CREATE_ITENS_PROTOCOLO_TABLE = "CREATE TABLE IF NOT EXISTS ITENS_PROTOCOLO (" +
                    "PROTOCOLOID INTEGER, " +
                    "DESCRICAO TEXT);";

            final String CREATE_CLIENTE_TABLE = "CREATE TABLE IF NOT EXISTS CLIENTE (" +
                    "PROTOCOLOID INTEGER, " +
                    "NOME VARCHAR(50), " +
                    "CNPJ_CPF VARCHAR(15), " +
                    "RESP VARCHAR(35), " +
                    "ENDERECO VARCHAR(40), " +
                    "NUMERO VARCHAR(10), " +
                    "COMPLEMENTO VARCHAR(30), " +
                    "BAIRRO VARCHAR(40), " +
                    "CIDADE VARCHAR(40), " +
                    "UF VARCHAR(3), " +
                    "CEP VARCHAR(9), " +
                    "TEL_DDD VARCHAR(3), " +
                    "TELEFONE VARCHAR(12))";

            final String CREATE_CONFIGURACAO_TABLE = "CREATE TABLE IF NOT EXISTS CONFIGURACAO (" +
                    "ID INTEGER PRIMARY KEY, " +
                    "ENDERECO_SERVIDOR TEXT," +
                    "RAZAO_SOCIAL VARCHAR(200), " +
                    "SENHA_EXPORTACAO VARCHAR(15))";

            final String CREATE_DEMO = "CREATE TABLE IF NOT EXISTS DEMO (" +
                    "ATIVO INTEGER)";

            // All six tables are created in one transaction, committed by setTransactionSuccessful
            // before endTransaction.
            db.beginTransaction();

            db.execSQL(CREATE_PORTADOR_TABLE);
            db.execSQL(CREATE_PROTOCOLO_TABLE);
            db.execSQL(CREATE_ITENS_PROTOCOLO_TABLE);
            db.execSQL(CREATE_CLIENTE_TABLE);
            db.execSQL(CREATE_CONFIGURACAO_TABLE);
            db.execSQL(CREATE_DEMO);

            db.setTransactionSuccessful();
            db.endTransaction();
        }



        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {

                String ADD_ASSINADO_POR = "ALTER TABLE PROTOCOLO ADD ASSINADO_POR VARCHAR(100)";
                String ADD_ASSINADO_POR_DOC = "ALTER TABLE PROTOCOLO ADD ASSINADO_POR_DOC VARCHAR(50)";

                db.execSQL(ADD_ASSINADO_POR);
                db.execSQL(ADD_ASSINADO_POR_DOC);

            }
            onCreate(db);
        }
    }
}
