package talroren.linterna;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

/**
 * Wraps the default camera opened by Camera.open() to drive its flash in torch mode. The camera is
 * opened during field initialisation, so any failure there is thrown from the constructor.
 */
public class Torch {
	
	//----------------------------------------------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------------------------------------------
	
	private Camera camera = Camera.open(); //Abre la camara trasera.
	/**
	 * The same Parameters object is edited and written back on every switch, so all other settings
	 * stay as they were read here.
	 */
	private Parameters parameters = camera.getParameters(); //recibe los parametros de la Camara para configurarla y cuando realicen cambios esto los almacenara para asociarlos con el que se instanció.
	
	private boolean on; //Variable para identificar cuando el es true con el encendido.
	private boolean off; //Variable para identificar cuando el es true con el apagado.
	
	//----------------------------------------------------------------------------------------------------
	// Metodos iniciales de la Clase
	//----------------------------------------------------------------------------------------------------
	
	public Torch() {
		//Constructor, inicia los valores por defecto
		camera.startPreview(); //Inicia la vista previa de la Camara.
		// The preview is started before any flash mode is set, since torch mode is applied to a
		// camera that is already previewing.
		on = false;//Ya que para este punto la linterna no se a encendido.
		off = true;//Ya que para este punto la linterna esta apagada.
	}
	
	public void on() {
		// Skips setParameters when already on, so repeated calls cost nothing.
		if(on == false) {
			on = true;
			off = false;
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}
	
	public void off() {
		if(on == true) {
			on = false;
			off = true;
		}
		// Unlike on(), this always writes FLASH_MODE_OFF to the camera, even when already off.
		parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
	
	/**
	 * After this the Camera object cannot be used again; callers drop the Torch and build a new
	 * one.
	 */
	public void release() {
		//Libera la camara de forma definitiva, luego se elimina su referencia
		camera.stopPreview(); //Detiene la vista previa.
		camera.release(); //Libera los recursos de la camara, es deir la cierra incondicionalmente y deja libre su memoria.
	}
	
	//----------------------------------------------------------------------------------------------------
	// Métodos
	//----------------------------------------------------------------------------------------------------
	
	public boolean isOn() {
		return on;
	}

	public boolean isOff(){ return off; }
}
