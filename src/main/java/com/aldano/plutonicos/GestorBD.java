package com.aldano.plutonicos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Clase que gestiona la base de datos y proporciona los metodos
 * de acceso a esta.
 */
public class GestorBD extends SQLiteOpenHelper {

	private static final String TAG = "GestorBD";

	// - - - - - - - - - - - - - - - - - - - D A T A B A S E - - - - - - - - - - - - - - - - - -
	public static final String RUTA_BD = "/data/data/com.aldano.plutonicos/databases/"; //ruta de la base de datos original. (debe coincidir con el paquete que hay q escribir en el androidManifest.xml)
	/**
	 * abrirBaseDatos opens the helper's own file of this name (contexto.getDatabasePath).
	 */
	public static final String NOMBRE_BD = "Pluton.bd";

	private Context contexto;
	private SQLiteDatabase bd;
	private boolean bdAbierta;

	// - - - - - - - - - - - - - - - - - - - T A B L E S - - - - - - - - - - - - - - - - - -
	/** Nombre de tabla para los conciertos de la gira */
	public static final String TABLA_CONCIERTOS = "Conciertos";
	/** Nombre de tabla para los enlaces de los conciertos de la gira */
	public static final String TABLA_ENLACES = "tablaEnlaces";
	/** Nombre de tabla para los alarmas de los conciertos de la gira */
	public static final String TABLA_ALARMAS = "tablaAlarmas";
	/** Nombre de tabla para las noticias*/
	public static final String TABLA_NOTICIAS = "tablaNoticias";
	/** Nombre de tabla para los contactos */
	public static final String TABLA_CONTACTOS = "tablaContactos";

	// - - - - - - - - - - - - - - - - - - - F I E L D S  C O N C I E R T O S - - - - - - - - - - - - - - - - - -
	public static final String _ID = "_id";//clave de las tablas de alarmas y enlaces
	public static final String ID = "id";
	public static final String FECHA_CONCIERTO = "fecha_concierto";
	public static final String HORA_CONCIERTO = "hora_concierto";
	public static final String LUGAR = "lugar";
	public static final String DIRECCION = "direccion";
	public static final String COORDENADAS = "coordenadas";
	public static final String IMAGEN_CARTEL = "imagen_cartel";
	//enlaces
	public static final String ID_CONCIERTO = "idConcierto";
	public static final String TIPO_ENLACE = "tipoEnlace";
	public static final String ENLACE = "enlace";
	//alarmas
	public static final String POSICION_DIALOG = "posicion_dialog";
	public static final String MILIS_ALARMA = "milis_alarma";
	//noticias
	public static final String FECHA_NOTICIA ="fecha_noticia";
	public static final String TITULAR ="titular";
	public static final String TEXTO ="texto";
	public static final String IMAGEN_NOTICIA ="imagen_noticia";
	//contactos
	public static final String TIPO_CONTACTO = "tipoContacto";
	public static final String VALOR = "valor";
	public static final String NOMBRE = "nombre";
	public static final String TELEFONO = "telefono";
	public static final String CORREO = "correo";



	/**
	 * CONSTRUCTOR DEL GESTOR DE LA BASE DE DATOS
	 */
	public GestorBD(Context contexto) {
		super(contexto, NOMBRE_BD, null, 1);
		this.contexto = contexto;
		// onCreate does nothing, so this only makes the database file exist; tables come from the
		// crearTabla methods. The helper is closed again so abrirBaseDatos can open its own
		// handle.
		this.getWritableDatabase(); //para que se cree la bd si no existia
		close();
	}




	// - - - - - - - - - - - - - - - -  M É T O D O S  D E  G E S T I Ó N - - - - - - - - - - - - - - - -

	/**
	 * Abre la base de datos. Si hay algún error, lanza una excepción.
	 * @throws SQLException
	 */
    public void abrirBaseDatos() throws SQLException {
    	long contador = 0;
    	// Waits while another caller holds the database open. Every abrirBaseDatos must be paired
    	// with close(), or the next caller spins here. After 100,000,000 turns it logs and calls
    	// close(), which clears bdAbierta when bd is set and lets the loop end.
    	while(!reservarBaseDatos()){
    		contador++;
    		if(contador > 100000000){
    			Log.e(TAG, "¡¡CUIDADO!!, BUCLE INFINITO. EN ALGUN SITIO NO HAS CERRADO LA BBDD");
    			this.close();
    		}
    	}
    	bd = SQLiteDatabase.openDatabase(contexto.getDatabasePath(NOMBRE_BD).getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }


	/**
	 * Tests and sets bdAbierta in one step, under the same lock as close(), so only one caller
	 * holds the database open at a time and it sees the other thread's close().
	 */
	private synchronized boolean reservarBaseDatos() {
		if(bdAbierta) return false;
		bdAbierta = true;
		return true;
	}

    /**
	 * Cierra la BBDD
	 */
	@Override
	public synchronized void close() {
		// bdAbierta is reset only when bd has been set. super.close() also closes any handle the
		// helper opened through getWritableDatabase.
		if(bd != null){
			bdAbierta = false;
			bd.close();
		}
		super.close();
	} 

	public void onCreate(SQLiteDatabase arg0) {
	}

	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		// nada
	}





	/**
	 * Crea la tabla conciertos y la de alarmas
	 * @throws SQLException
	 */
    public void crearTablaConciertos() throws SQLException{
    	abrirBaseDatos();

		// The query is only a probe: it throws when the table does not exist, and only then are
		// the tables created. The alarm table and its index are therefore created only when
		// Conciertos is missing.
		try{
			bd.query( TABLA_CONCIERTOS, null, null, null, null, null, null ).close();
		}
		catch (Exception e){
			
			bd.execSQL ("CREATE TABLE IF NOT EXISTS " + TABLA_CONCIERTOS + 
					" (" + ID + " INTEGER PRIMARY KEY NOT NULL," +
			    	FECHA_CONCIERTO + " INTEGER NULL ," +
			    	HORA_CONCIERTO + " INTEGER NULL ," +
			    	LUGAR + " TEXT NULL ," +
			    	DIRECCION + " TEXT NULL ," +
			    	COORDENADAS + " TEXT NULL ," +
			    	IMAGEN_CARTEL + " TEXT NULL " +
			    " )");
			
			bd.execSQL ("CREATE TABLE IF NOT EXISTS "+ TABLA_ALARMAS +
                                " (" + _ID + " INTEGER PRIMARY KEY NOT NULL," +
    				ID_CONCIERTO + " INTEGER ," +
    				POSICION_DIALOG + " INTEGER, " +
    				MILIS_ALARMA + " LONG " +
                " )");
			
			// This unique index on (idConcierto, posicion_dialog) makes a second insert of the
			// same alarm fail. insertarAlarmaConcierto relies on that failure to switch to an
			// update.
			bd.execSQL("CREATE UNIQUE INDEX i12 ON tablaAlarmas ("+ID_CONCIERTO+","+POSICION_DIALOG+")");
		}
		finally {close();}
    }

	
	/**
	 * Crea la tabla de enlaces relativa a la tabla conciertos
	 * @throws SQLException
	 */
    public void crearTablaEnlaces() throws SQLException{
		abrirBaseDatos();
		try{
			bd.query(TABLA_ENLACES, null, null, null, null,	null, null).close();
		}
		catch (Exception e){
			bd.execSQL("CREATE TABLE IF NOT EXISTS " + TABLA_ENLACES + 
					" ("+ _ID +" INTEGER PRIMARY KEY NOT NULL," +
					TIPO_ENLACE + " TEXT NULL ," +
					ENLACE + " TEXT NULL ," +
					ID_CONCIERTO + " INTEGER" +
					" )");
		}
		finally {close();}
	}

	/**
	 * Crea la tabla de noticias
	 * @throws SQLException
	 */
	public void crearTablaNoticias () throws SQLException{
		abrirBaseDatos();
		try{
			bd.query(TABLA_NOTICIAS, null, null, null, null, null, null).close();
		}
		catch (Exception e){
			bd.execSQL("CREATE TABLE IF NOT EXISTS " + TABLA_NOTICIAS +
					" (" + ID + " INTEGER PRIMARY KEY NOT NULL," +
					TITULAR + " TEXT NULL ," +
					TEXTO + " TEXT NULL ," +
					IMAGEN_NOTICIA + " TEXT NULL ," +
					FECHA_NOTICIA + " TEXT NULL " +
					" )");
		}
		finally {close();}
	}

	/**
	 * Crea la tabla de contactos
	 * @throws SQLException
	 */
	public void crearTablaContactos () throws SQLException{
		abrirBaseDatos();
		try{
			bd.query(TABLA_CONTACTOS, null, null, null, null, null, null).close();
		}
		catch (Exception e){
			bd.execSQL("CREATE TABLE IF NOT EXISTS " + TABLA_CONTACTOS +
					" (" + ID + " INTEGER PRIMARY KEY NOT NULL," +
					TIPO_CONTACTO + " TEXT NULL ," +
					VALOR + " TEXT NULL ," +
					NOMBRE + " TEXT NULL " +
					" )");
		}
		finally {close();}
	}


	/**
	 * Vacía las tablas de conciertos, enlaces, noticias y contactos.
	 */
	public void borrarTablas() {
		// Uses bd as it is, without opening or closing. The caller must have opened it with
		// abrirBaseDatos.
		bd.delete(TABLA_CONCIERTOS, null, null);
		bd.delete(TABLA_ENLACES, null, null);
		bd.delete(TABLA_NOTICIAS, null, null);
		bd.delete(TABLA_CONTACTOS, null, null);
	}
	
	
	
	
	

	
	

	
	
	// - - - - - - - - - - - - - - - -  M É T O D O S  P R I N C I P A L E S - - - - - - - - - - - - - - - -

	/**
	 * INSERTA un nuevo concierto en su tabla correspondiente, incluyendo sus enlaces.
	 * Antes de insertar los enlaces borra los que hubiera del concierto con mismo id.
	 * @param concierto El concierto a insertar
	 * @return El identificador de insercion, o -1 si hay error
	 */
	public long insertarConcierto(ConciertoObj concierto) {
		long res = -1;
        try{
        	abrirBaseDatos();
            ContentValues initialValues = new ContentValues();
            // The id is set explicitly. An id already in the table makes insert return -1, which
            // is what res then holds.
            initialValues.put(ID, concierto.getId());
            initialValues.put(FECHA_CONCIERTO, Util.fechaAInt(concierto.getFechaStr()));
            initialValues.put(HORA_CONCIERTO, Util.horaAInt(concierto.getHoraStr()));
            initialValues.put(LUGAR, concierto.getLugar());
            initialValues.put(DIRECCION, concierto.getDireccion());
            initialValues.put(COORDENADAS, concierto.getCoordenadas());
            initialValues.put(IMAGEN_CARTEL, concierto.getImagen_cartel());
            res = bd.insert(TABLA_CONCIERTOS, null, initialValues);
            
            //insertamos los enlaces en su tabla correspondiente
            bd.delete(TABLA_ENLACES, ID_CONCIERTO + "=" + concierto.getId(), null);
            for(int i=0; i<concierto.getEnlaces().size(); i++){
            	ConciertoObj.Enlace enlace = concierto.getEnlaces().get(i);
            	
            	initialValues = new ContentValues();
                initialValues.put(ID_CONCIERTO, enlace.getIdConcierto());
                initialValues.put(TIPO_ENLACE, enlace.getTipoEnlace());
                initialValues.put(ENLACE, enlace.getEnlace());
                bd.insert(TABLA_ENLACES, null, initialValues);
            }
        }catch(SQLException e){
            e.printStackTrace();
            Log.e(TAG, "Error en insertarConcierto()");
            res = -1; 
        }finally{close();}
        return res;
    }

	/**
	 * Dada una lista de ConciertoObj's se insertan todos los conciertos de uno en uno.
	 * Primero se borra la tabla de Conciertos y su respectiva de Enlaces.
	 * @param lista Lista de conciertos a insertar
	 */
	public void insertarConciertos(ArrayList<ConciertoObj> lista) {
		// The clearing is done and closed before the loop because insertarConcierto opens the
		// database itself. Calling it while this method still held the database open would leave
		// abrirBaseDatos waiting.
		try{
			abrirBaseDatos();
			bd.delete(TABLA_CONCIERTOS, null, null);
			bd.delete(TABLA_ENLACES, null, null);
		}catch(Exception e){ e.printStackTrace();
		}finally{close();}
			
		for(int i=0; i<lista.size(); i++){
			insertarConcierto(lista.get(i));
		}
	}




	/**
	 * OBTIENE los conciertos de la base de datos, con sus enlaces.
	 * @param ascendente true: conciertos desde hoy en orden ascendente por fecha;
	 *                   false: conciertos anteriores a hoy en orden descendente por fecha
	 * @return Lista de conciertos obtenidos de la base de datos
	 */
    public ArrayList<ConciertoObj> leerConciertos(boolean ascendente){
    	ArrayList<ConciertoObj> res = new ArrayList<ConciertoObj>();
        int idBd;
        Cursor cursor;
        String where, orden;
        if(ascendente) {
            where = FECHA_CONCIERTO + ">=" + Util.fechaAInt(Util.getFecha());
            orden = FECHA_CONCIERTO;
        } else {
            where = FECHA_CONCIERTO + "<" + Util.fechaAInt(Util.getFecha());
            orden = FECHA_CONCIERTO + " DESC";
        }
        try{
        	abrirBaseDatos();
        	cursor = bd.query(TABLA_CONCIERTOS,
                                    new String[]{ID, FECHA_CONCIERTO,HORA_CONCIERTO, LUGAR, DIRECCION, COORDENADAS, IMAGEN_CARTEL},
                                    where, null, null, null, orden);
        	cursor.moveToFirst();
        	
        	// recorremos todas las filas de la tabla conciertos
        	while (!cursor.isAfterLast()){
                ConciertoObj concierto = new ConciertoObj();
                idBd = cursor.getInt(0); concierto.setId(idBd);
                concierto.setFechaStr(Util.intAFecha(cursor.getInt(1)));
                concierto.setHoraStr(Util.intAHora(cursor.getInt(2)));
                concierto.setLugar(cursor.getString(3));
                concierto.setDireccion(cursor.getString(4));
                concierto.setCoordenadas(cursor.getString(5));
                concierto.setImagen_cartel(cursor.getString(6));
                //leemos sus enlaces y los metemos en el concierto
                Cursor cursorEnlaces = bd.query(TABLA_ENLACES, new String[]{ID_CONCIERTO, TIPO_ENLACE,ENLACE},
												ID_CONCIERTO+"="+concierto.getId(), null, null, null, null);
            	cursorEnlaces.moveToFirst();
            	while(!cursorEnlaces.isAfterLast()){
                    concierto.addEnlace(cursorEnlaces.getInt(0), cursorEnlaces.getString(1), cursorEnlaces.getString(2));
            		cursorEnlaces.moveToNext();
            	}
            	cursorEnlaces.close();
                res.add(concierto);
                cursor.moveToNext();
        	}
        	cursor.close();
        }catch(SQLException e){
            Log.e(TAG, "Error en leerConciertos()"); e.printStackTrace();
            // Returns null on a database error, and an empty list when no concert matches.
            return null;
        }finally{close();}
        
        return res;
    }


	/**
	 * Obtiene el id de la última fila de la tabla.
	 */
	public int leerIdUltimaFila(String tabla) {
		int res;
		Cursor cursor;

		try{
			abrirBaseDatos();
			// Takes the row with the highest id, limited to one; the table must have an id column.
			// An empty table gives -1.
			cursor = bd.query(tabla, new String[]{ID}, null, null, null, null, ID+" DESC", "1");
			cursor.moveToFirst();

			if(cursor.getCount()>0)	res = cursor.getInt(0);
			else res = -1;

			cursor.close();
		}catch(SQLException e){
			Log.e(TAG, "Error en leerIdUltimaFila()"); e.printStackTrace();
			return -1;
		}finally{close();}

		return res;
	}

	/**
	 * OBTIENE el concierto cuyo id es el especificado.
	 * @param id del concierto
	 * @return el concierto obtenido de la base de datos
	 */
    public ConciertoObj leerConcierto(int id){
    	ConciertoObj res = null;
        Cursor cursor;
        
        try{
        	abrirBaseDatos();
        	cursor = bd.query(TABLA_CONCIERTOS, new String[]{ID, FECHA_CONCIERTO,HORA_CONCIERTO, LUGAR, DIRECCION, COORDENADAS, IMAGEN_CARTEL},
                    ID +"="+id, null, null, null, null);
        	// Fields are read by position in the column array above. An id not in the table gives
        	// null, as a database error does.
        	if(!cursor.moveToFirst()){
        		cursor.close();
        		return null;
        	}

			res = new ConciertoObj();
			res.setId(cursor.getInt(0));
			res.setFechaStr(Util.intAFecha(cursor.getInt(1)));
			res.setHoraStr(Util.intAHora(cursor.getInt(2)));
			res.setLugar(cursor.getString(3));
			res.setDireccion(cursor.getString(4));
			res.setCoordenadas(cursor.getString(5));
			res.setImagen_cartel(cursor.getString(6));
			//leemos sus enlaces y los metemos en el concierto
			Cursor cursorEnlaces = bd.query(TABLA_ENLACES, new String[]{ID_CONCIERTO, TIPO_ENLACE,ENLACE},
					ID_CONCIERTO+"="+res.getId(), null, null, null, null);
			cursorEnlaces.moveToFirst();
			while(!cursorEnlaces.isAfterLast()){
				res.addEnlace(cursorEnlaces.getInt(0), cursorEnlaces.getString(1), cursorEnlaces.getString(2));
				cursorEnlaces.moveToNext();
			}
			cursorEnlaces.close();

			cursor.close();
        }catch(SQLException e){
            Log.e(TAG, "Error en leerConcierto()"); e.printStackTrace();
            return null;
        }finally{close();}
        
        return res;
    }


	/**
	 * INSERTA la alarma de un concierto dado.
	 * Si ya existe la actualiza
	 * @param alarma La alarma a insertar o actualizar
	 */
	public void insertarAlarmaConcierto(AlarmaObj alarma) {
		try{
			abrirBaseDatos();
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID_CONCIERTO, alarma.getIdConcierto());
			initialValues.put(MILIS_ALARMA, alarma.getMilisAlarma());
			initialValues.put(POSICION_DIALOG, alarma.getPosicDialog());

			// SQLiteDatabase.insert returns -1 instead of throwing when the unique index rejects
			// the row. So -1 here means the alarm already exists, and its values are overwritten
			// below.
			long r = bd.insert(TABLA_ALARMAS, null, initialValues);
			if(r==-1){
				bd.update(TABLA_ALARMAS, initialValues,
						ID_CONCIERTO+"="+alarma.getIdConcierto()+" AND "+POSICION_DIALOG+"="+alarma.getPosicDialog(), null);
				Log.i(TAG, "Alarma ya existe, actualizada");
			}
		}catch(SQLException e){ e.printStackTrace();
		}finally{close();}
	}

	/**
	 * BORRA una alarma de la bbdd
	 * @param idConcierto id del concierto de la alarma
	 * @param positDialog posicion de la alarma en el dialogo
     */
	public void borrarAlarmaConcierto(int idConcierto, int positDialog) {
		try{
			abrirBaseDatos();
			bd.delete(TABLA_ALARMAS, ID_CONCIERTO + "=" + idConcierto+" AND "+POSICION_DIALOG + "=" + positDialog, null);
		}catch(SQLException e){	e.printStackTrace();
		}finally{close();}
	}

	/**
	 * LEE la alarma de un concierto dado
	 * @param idConcierto id del concierto de la alarma
	 * @param positDialog posicion de la alarma en el dialogo
	 * @return el _id de la alarma, o -1 si no existe o hay error
     */
	public long leerAlarmaConcierto(int idConcierto, int positDialog) {
		long res = -1;
		try{
			abrirBaseDatos();
			Cursor cursor = bd.query(TABLA_ALARMAS, new String[]{_ID, MILIS_ALARMA},
					ID_CONCIERTO+"="+idConcierto+" AND "+POSICION_DIALOG+"="+positDialog, null, null, null, null, null);
			cursor.moveToFirst();
			// Returns the row's _id, not its milliseconds, even though MILIS_ALARMA is selected.
			if(cursor.getCount()>0) res = cursor.getLong(0);
			cursor.close();

		}catch(SQLException e){ e.printStackTrace();
		}finally{close();}
		return res;
	}

	/**
	 * LEE todas las alarmas que aún no han vencido
	 * @return Lista de alarmas, o null si hay error
     */
	public ArrayList<AlarmaObj> leerAlarmas(){
		ArrayList<AlarmaObj> res = new ArrayList<AlarmaObj>();
		Cursor cursor;
		try{
			abrirBaseDatos();
			cursor = bd.query(TABLA_ALARMAS, new String[]{ID_CONCIERTO, POSICION_DIALOG, MILIS_ALARMA},
					MILIS_ALARMA+">"+System.currentTimeMillis(), null, null, null, null);
			cursor.moveToFirst();

			// recorremos todas las filas de la tabla de alarmas
			while (!cursor.isAfterLast()){
				AlarmaObj alarma = new AlarmaObj();
				alarma.setIdConcierto(cursor.getInt(0));
				alarma.setPosicDialog(cursor.getInt(1));
				alarma.setMilisAlarma(cursor.getLong(2));
				res.add(alarma);
				cursor.moveToNext();
			}

			cursor.close();
		}catch(SQLException e){
			Log.e(TAG, "Error en leerAlarmas()"); e.printStackTrace();
			return null;
		}finally{close();}

		return res;
	}

	/**
	 * Insertar noticia
	 * @param noticia La noticia a insertar
	 */
	public long insertarNoticia(NoticiaObj noticia) {
		long res = -1;
		try{
			abrirBaseDatos();
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID, noticia.getId());
			initialValues.put(FECHA_NOTICIA, noticia.getFecha());
			initialValues.put(TITULAR, noticia.getTitular());
			initialValues.put(TEXTO, noticia.getTexto());
			initialValues.put(IMAGEN_NOTICIA, noticia.getImagen_noticia());
			res = bd.insert(TABLA_NOTICIAS, null, initialValues);
		}catch(SQLException e){
			e.printStackTrace();
			Log.e(TAG, "Error en insertarNoticia()");
			res = -1;
		}finally{close();}
		return res;
	}


	/**
	 * Dada una lista de NoticiasObj's se insertan todas las noticias de una en una.
	 * Primero se borra la tabla de noticias
	 * @param lista Lista de noticias a insertar
	 */
	public void insertarNoticias(ArrayList<NoticiaObj> lista) {
		try{
			abrirBaseDatos();
			bd.delete(TABLA_NOTICIAS, null, null);
		}catch(Exception e){ e.printStackTrace();
		}finally{close();}

		for(int i=0; i<lista.size(); i++){
			insertarNoticia(lista.get(i));
		}
	}

	/**
	 * Leer y devolver los ultimos 20 resultados de noticias
	 * Por orden DES
	 * @return  Lista de noticias obtenidas de la base de datos
	 */
	public ArrayList<NoticiaObj> leerNoticias(){
		ArrayList<NoticiaObj> res = new ArrayList<NoticiaObj>();
		Cursor cursor;
		try{
			abrirBaseDatos();
			cursor = bd.query(TABLA_NOTICIAS,
                                    new String[]{ID, FECHA_NOTICIA,TITULAR, TEXTO, IMAGEN_NOTICIA},
                                  null, null, null, null, ID + " DESC", "20");
			cursor.moveToFirst();

			// recorremos todas las filas de la tabla noticias
			while (!cursor.isAfterLast()){
				NoticiaObj noticia = new NoticiaObj();
				noticia.setId(cursor.getInt(0));
				noticia.setFecha(cursor.getString(1));
				noticia.setTitular(cursor.getString(2));
				noticia.setTexto(cursor.getString(3));
				noticia.setImagen_noticia(cursor.getString(4));
				res.add(noticia);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(SQLException e){
			Log.e(TAG, "Error en leerNoticias()"); e.printStackTrace();
			return null;
		}finally{close();}

		return res;
	}


	public NoticiaObj leerNoticia(int id){
		NoticiaObj res = null;
		Cursor cursor;
		try{
			abrirBaseDatos();
			cursor = bd.query(TABLA_NOTICIAS,
					new String[]{ID, FECHA_NOTICIA,TITULAR, TEXTO, IMAGEN_NOTICIA},
					ID+"="+id, null, null, null, null);
			// An id not stored gives null, as a database error does.
			if(!cursor.moveToFirst()){
				cursor.close();
				return null;
			}

			NoticiaObj noticia = new NoticiaObj();
			noticia.setId(cursor.getInt(0));
			noticia.setFecha(cursor.getString(1));
			noticia.setTitular(cursor.getString(2));
			noticia.setTexto(cursor.getString(3));
			noticia.setImagen_noticia(cursor.getString(4));
			res = noticia;
			cursor.close();
		}catch(SQLException e){
			Log.e(TAG, "Error en leerNoticia()"); e.printStackTrace();
			return null;
		}finally{close();}

		return res;
	}

	/**
	 * Insertar contactos
	 * @param contacto Los contactos a insertar
	 * @return resultado
	 */
	public int insertarContactos(ArrayList<ContactoObj> contacto) {
		// Both calls open and close the database on their own, so they must run before
		// abrirBaseDatos below. A null list returns -1 and keeps the stored contacts.
		if (contacto == null) return -1;
		crearTablaContactos();
		borrarTabla(TABLA_CONTACTOS);
		int res = 1;
		try{
			abrirBaseDatos();
			for (int i = 0; i < contacto.size(); i++) {
				ContactoObj cont = contacto.get(i);
				ContentValues initialValues = new ContentValues();
				initialValues.put(ID, cont.getId());
				initialValues.put(TIPO_CONTACTO, cont.getTipoContacto());
				initialValues.put(VALOR, cont.getValor());
				initialValues.put(NOMBRE, cont.getNombre());
				// A failed row insert returns -1 without throwing, so res stays 1 in that case.
				bd.insert(TABLA_CONTACTOS, null, initialValues);
			}
		}catch(SQLException e){
			e.printStackTrace();
			Log.e(TAG, "Error en insertarContactos()");
			res = -1;
		}finally{close();}
		return res;
	}

	/**
	 * Leer contactos
	 * @return Lista de contactos, o null si hay error
     */
	public ArrayList<ContactoObj> leerContactos(){
		ArrayList<ContactoObj> res = new ArrayList<>();
		Cursor cursor;
		try{
			abrirBaseDatos();
			cursor = bd.query(TABLA_CONTACTOS,
					new String[]{ID, TIPO_CONTACTO,VALOR, NOMBRE},
					null, null, null, null, null);
			cursor.moveToFirst();

			// recorremos todas las filas de la tabla contactos
			while (!cursor.isAfterLast()){
				ContactoObj contacto = new ContactoObj();
				contacto.setId(cursor.getInt(0));
				contacto.setTipoContacto(cursor.getString(1));
				contacto.setValor(cursor.getString(2));
				contacto.setNombre(cursor.getString(3));
				res.add(contacto);
				cursor.moveToNext();
			}

			cursor.close();
		}catch(SQLException e){
			Log.e(TAG, "Error en leerContactos()"); e.printStackTrace();
			return null;
		}finally{close();}

		return res;
	}


	/**
	 * BORRA el contenido de una tabla
	 */
	private void borrarTabla(String tabla) {
		// Opens and closes the database on its own, so it must not be called while the database is
		// open.
		abrirBaseDatos();
		bd.delete(tabla, null, null);
		close();
	}




}
