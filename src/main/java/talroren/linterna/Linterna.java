package talroren.linterna;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Single-screen flashlight activity. Field "state" drives the full-screen colour mode: 0 means
 * normal controls, 2 means colour screen shown; Led() moves between them and onBackPressed()
 * leaves colour mode before exiting.
 */
public class Linterna extends AppCompatActivity implements View.OnClickListener{

	//----------------------------------------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------------------------------------
	
	private static final byte NOTIFICATION_ID = 1; //Id de mi notificación.
	
	private NotificationManager notificationManager; //Nos da un gestor para las notificaciones.
	
	private PowerManager.WakeLock wakeLock; //Nos permite mantener el procesador funcionando a pesar de que se apague la pantalla.
	
	private Torch torch;
	
	private LinearLayout layoutColor;
	private LinearLayout layoutOptions;
	private LinearLayout layoutPublicity;
	private FrameLayout layoutOnOff;
	private LinearLayout mainLayout;
	
	private byte state;
	private byte brightness;
	private int color;
	private Window window;
	
	//----------------------------------------------------------------------------------------------
	// Metodos
	//----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //Instanciación de la base de la activity.
        setContentView(R.layout.activity_linterna); //Establece el Layout de la activity.
        
        ImageButton boton = (ImageButton) findViewById(R.id.boton); //Busca en el Layout "activity_linterna.xml" el boton principal.
        boton.setOnClickListener(this); //Agrega el onclick al boton.
        
        // If the camera cannot be opened, initTorch() has already called finish(), and none of the
        // fields below are set; later callbacks that touch torch or wakeLock assume this branch
        // ran.
        if(initTorch()) {
	        // The flash is switched on as soon as the activity opens, but the main button's
	        // background is not updated here.
	        torch.on();
	
	        //----------------------------------------------------------------------------------------------
	        // Mantiene el procesador funcionando cuando se apague la pantalla del celular
	        //----------------------------------------------------------------------------------------------
	        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); //Instancia el gestor de la energia.
	        // A new wake lock object is created on every onCreate, so the isHeld() check only
	        // covers this fresh instance, not one left from an earlier creation.
	        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Linterna"); //Instancia el wakeLock con el argumento "partial", que mantiene el CPU andando aunque la pantalla se apague.
	        if (!wakeLock.isHeld()) { //Solo se adquiere si aún no está retenido.
	            wakeLock.acquire();
	        }   //------------------------------------------------------------------------------------------------
	
	        //------------------------------------------------------------------------------------------------------
	        // Instancio el NotificationManager para poder identificar las notificaciones que se van a enviar
	        //------------------------------------------------------------------------------------------------------
	        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); //Inicializa el NotificationManager.
	        createNotification();
	        
	        AdView mAdView = (AdView) findViewById(R.id.adView);
	        
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
	
	        window = getWindow();
	            // White is the default colour for the full-screen mode until one of the colour
	            // handlers replaces it.
	            color = Color.WHITE;
        }
    }
	
	/**
	 * Procedimiento para crear una notificación al usuario.
	 */
	private void createNotification() {
        Intent intent = new Intent(this, Linterna.class); //Crea el objeto Intent para lanzar desde la notificación: this -> esta activity, Linterna -> activity que lanzara.
        
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // only refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); //Mientras agregamos el intent que lanzara la activity de la notificación al PendingIntent.
        													/* PendingIntent.FLAG_UPDATE_CURRENT significa que su dato final sera actualizado, no se creara un nuevo PendingIntent. */
        
        Notification notification = new NotificationCompat.Builder(this) //Creamos una instancia de Notification por medio de su Builder. //En el contructor le indicamos cual es el contexto actual.
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.notification))
                        .setOngoing(true)
	                    .setContentIntent(pendingIntent)
                        .build();
        
        // Posting again with the same id replaces the existing notification instead of adding a
        // second one, so BotonOn() can call this freely.
        notificationManager.notify(NOTIFICATION_ID, notification); //Lanzamos la notificación.
		
	}
	
	/**
	 * Procedimiento que eliminará la notificación que nuestra aplicación haya lanzado.
	 */
	private void destroyNotification() {
        notificationManager.cancel(NOTIFICATION_ID); //Cancelamos la notificación de nuestra app.
	}
	
	/**
	 * @return Devuelve el exito de crear un objeto de la clase Torch.
	 */
	private boolean initTorch() {
		// Stays false when the Torch constructor throws, typically because Camera.open() fails on
		// a device without a usable camera.
		boolean created = false;
		try {
			torch = new Torch(); //Puede marcar un error si el dispositivo no tiene Camara.
			created = true;
		} catch(Exception e) {
			Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show(); //Sale un pequeño aviso de que la app no funcionara.
            // finish() does not stop the caller; the false return value is what keeps onCreate and
            // onStart from using torch.
            finish();
		}
		return created;
	}
	
	@Override
	public void onBackPressed() {
		ImageButton boton = (ImageButton) findViewById(R.id.boton);
		ImageButton botonOptions = (ImageButton) findViewById(R.id.botonOptions);
		ImageButton botonLed = (ImageButton) findViewById(R.id.botonLED);
		ImageButton botonCamLed = (ImageButton) findViewById(R.id.botonLEDCAM);
		ImageButton botonColors = (ImageButton) findViewById(R.id.botonColors);
		
		// Back in colour mode restores the controls and also turns the flash off, instead of
		// closing the activity.
		if(state >= 2){
			mainLayout.setBackgroundResource(R.drawable.background);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(layout);
			layoutOnOff.setAlpha(1);
			layoutOptions.setAlpha(1);
			layoutColor.setAlpha(1);
			layoutPublicity.setAlpha(1);
			boton.setEnabled(true);
			botonOptions.setEnabled(true);
			botonLed.setEnabled(true);
			botonCamLed.setEnabled(true);
			botonColors.setEnabled(true);
			BotonOff();
			// Resetting to 0 keeps Led() in step, since its next call increments state to 1 and
			// reopens colour mode.
			state = 0;
		}else if(state <= 1){
		
		// Only reached from normal mode; the release steps below assume torch and wakeLock were
		// created in onCreate.
		super.onBackPressed(); //se cierra el layout de la aplicación.
		
		destroyNotification();
		
		torch.release(); //Apagamos por completo la linterna.
		torch = null; //Eliminamos la referencia al objeto.
		
		//-----------------------------------------------------------------------------------
		// Liberamos el Wakelock se entiende que no queremos mantener el CPU funcionando.
		//-----------------------------------------------------------------------------------
		wakeLock.release();
		}
	}
	
	/** Metodos para que la clase "Linterna" sea compatible con los "Listener" de los botones. */
	
	@Override
	public void onClick(View view) { Camara(); } //Botón Principal
	
	/**
	 * Se indican para el OnClick los botónes de la pantalla de color.
	 * ----------------------------------------------------------------------------------
	 * Esto es necesario debido a que un botón solo puede tener un solo Listener a la vez.
	 */

    public void onClickLED(View view) {
        Led();
        BotonOff();
    } //Botón "led LED"
    
    /**
     * Order matters: Camara() toggles the flash, Led() enters colour mode, then BotonOn() forces
     * the flash on regardless of the toggle result.
     */
    public void onClickLEDCAM(View view) {
        Camara();
        Led();
        BotonOn();
    } //Botón "led led-CAM"
	
	/**
	 * Procedimiento que es usado por el Listener.
	 * --------------------------------------------
	 * Alterna el estado del flash.
	 */
	public void Camara() {
		if (torch.isOn()) {
			BotonOff();
		} else if(torch.isOff()){
			BotonOn();
		}
	}
	
	/**
	 * Procedimiento para encender el led de la camara.
	 * ------------------------------------------------
	 * Ademas crear la notificación del sistema.
	 */
	public void BotonOn(){
		ImageButton boton = (ImageButton) findViewById(R.id.boton);//Trae el boton principal.
        boton.setBackgroundResource(R.drawable.botonon);
        torch.on();//Se enciende el Flash.
        createNotification();//Se crea la notificación.
	}
	
	/**
	 * Procedimiento para apagar el led de la camara.
	 * ------------------------------------------------
	 * Ademas cancela la notificación del sistema.
	 */
	public void BotonOff() {
		ImageButton boton = (ImageButton) findViewById(R.id.boton);//Trae el boton principal.
        boton.setBackgroundResource(R.drawable.botonoff);
        torch.off();//Se apaga el Flash.
        destroyNotification();//Se cancela la notificación.
	}
	
	/**
	 * Alterna entre la pantalla de color a brillo máximo y la vista normal con los controles.
	 */
	public void Led() {
		ImageButton boton = (ImageButton) findViewById(R.id.boton);
		ImageButton botonOptions = (ImageButton) findViewById(R.id.botonOptions);
		ImageButton botonLed = (ImageButton) findViewById(R.id.botonLED);
		ImageButton botonCamLed = (ImageButton) findViewById(R.id.botonLEDCAM);
		ImageButton botonColors = (ImageButton) findViewById(R.id.botonColors);
        layoutOnOff = (FrameLayout) findViewById(R.id.layoutOnOff);
        layoutOptions = (LinearLayout) findViewById(R.id.layoutOptions);
        layoutColor = (LinearLayout) findViewById(R.id.layoutColors);
        layoutPublicity = (LinearLayout) findViewById(R.id.layoutPublicity);
        
        // Added on every call; leaving colour mode clears it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// From 0 this gives 1 and enters colour mode; from 2 it gives 3 and falls into the restore
		// branch.
		state++;
		
        if (state == 1){
        	WindowManager.LayoutParams layout = getWindow().getAttributes();
            // Full brightness while the colour shows; leaving colour mode resets it.
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(layout);
            
            mainLayout = (LinearLayout) findViewById(R.id.layout);
            mainLayout.setBackgroundColor(color);
            
            // Alpha 0 hides the panels but keeps their layout space, which is why the buttons are
            // also disabled to block touches.
            layoutOnOff.setAlpha(0);
            layoutOptions.setAlpha(0);
            layoutColor.setAlpha(0);
            layoutPublicity.setAlpha(0);
            boton.setEnabled(false);
            botonOptions.setEnabled(false);
            botonLed.setEnabled(false);
            botonCamLed.setEnabled(false);
            botonColors.setEnabled(false);
            
            // Jumps straight to 2 so that both Led() and onBackPressed() read values of 2 or more
            // as "colour mode active".
            state = 2;
            
        }else if(state >= 2){
        	// mainLayout is only assigned in the state 1 branch, so this relies on colour mode
        	// having been entered first.
        	mainLayout.setBackgroundResource(R.drawable.background);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	WindowManager.LayoutParams layout = getWindow().getAttributes();
        	layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        	getWindow().setAttributes(layout);
        	layoutOnOff.setAlpha(1);
            layoutOptions.setAlpha(1);
            layoutColor.setAlpha(1);
            layoutPublicity.setAlpha(1);
            boton.setEnabled(true);
            botonOptions.setEnabled(true);
            botonLed.setEnabled(true);
            botonCamLed.setEnabled(true);
            botonColors.setEnabled(true);
            state = 0;
        }
		
	}
	
	public void PopUpColors(View view){
		layoutColor = (LinearLayout) findViewById(R.id.layoutColors);
		
		// A view that is GONE matches neither branch and is left as it is.
		if(layoutColor.getVisibility() == View.INVISIBLE) {
			layoutColor.setVisibility(View.VISIBLE);
		} else if(layoutColor.getVisibility() == View.VISIBLE) {
			layoutColor.setVisibility(View.INVISIBLE);
		}
	
	}
	
	public void Options(View view) {
		
		layoutOptions = (LinearLayout) findViewById(R.id.layoutOptions);
		layoutColor = (LinearLayout) findViewById(R.id.layoutColors);
		
		if(layoutOptions.getVisibility() == View.INVISIBLE) {
			layoutOptions.setVisibility(View.VISIBLE);
		} else if(layoutOptions.getVisibility() == View.VISIBLE) {
			layoutOptions.setVisibility(View.INVISIBLE);
		}
		
		// Opening or closing the options always hides the colour picker, so the two panels are
		// never left open by this handler.
		if(layoutColor.getVisibility() == View.VISIBLE) {
			layoutColor.setVisibility(View.INVISIBLE);
		}
	}
	
	public void Red1(View view) {
		// Each colour handler stores the colour and then calls Led(), which shows it full screen
		// from normal mode; from colour mode the same call leaves it.
		color = Color.rgb(109, 15, 15);
		Led();
	}
	
	public void Red2( View view) {
		color = Color.rgb(243, 9, 36);
		Led();
	}
	
	public void Orange1(View view) {
		color = Color.rgb(189, 91, 20);
		Led();
	}
	
	public void Orange2(View view) {
		color = Color.rgb(245, 144, 14);
		Led();
	}
	
	public void Yellow1(View view) {
		color = Color.rgb(231, 195, 23);
		Led();
	}
	
	public void Yellow2(View view) {
		color = Color.rgb(255, 243, 125);
		Led();
	}
	
	public void White(View view) {
		color = Color.WHITE;
		Led();
	}
	
	
	public void Blue1(View view) {
		color = Color.rgb(36, 86, 155);
		Led();
	}
	
	public void Blue2(View view) {
		color = Color.rgb(76, 181, 213);
		Led();
	}
	
	
	public void Green1(View view) {
		color = Color.rgb(74, 210, 174);
		Led();
	}
	public void Green2(View view) {
		color = Color.rgb(68, 156, 95);
		Led();
	}
	
	public void Green3(View view) {
		color = Color.rgb(13, 95, 46);
		Led();
	}
	
	public void Violet1(View view) {
		color = Color.rgb(91, 50, 141);
		Led();
	}
	
	public void Violet2(View view) {
		color = Color.rgb(142, 86, 210);
		Led();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// torch is null only after onStop or onBackPressed released it, or when the constructor
		// failed.
		if(torch == null) {
			if(initTorch()) {
				// Assumes wakeLock was built in onCreate; if the first initTorch() there failed,
				// wakeLock is still null here.
				wakeLock.acquire(); //Se vuelve a retener el CPU al recuperar la linterna.
			}
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(torch != null) {
			
			// A lit flash is kept while the activity is in the background; only an unlit torch
			// gives up the camera and the CPU lock.
			if(!torch.isOn()) {
				torch.release(); //Apagamos por completo la linterna.
				torch = null; //Eliminamos la referencia al objeto.
				
				wakeLock.release();
				
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A lit torch kept by onStop is given up here, as the activity will not come back to it.
		if(torch != null) {
			destroyNotification();
			torch.release(); //Apagamos por completo la linterna.
			torch = null; //Eliminamos la referencia al objeto.
			wakeLock.release();
		}
		
	}
	
}
