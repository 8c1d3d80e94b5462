/*
 * Backs a dialog that edits the four integer export settings. init copies the main controller's
 * current settings into the text fields and attaches input filters. OK checks and parses the
 * fields, then passes a new ExportSettings to the main controller and hides the stage. Cancel
 * hides the stage and changes nothing. init must run before either button handler, because both
 * use the stage and controller that it stores.
 */
package application.controllers;

import application.ExportSettings;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ExportSettingsController {
	
	/**
	 * Set by init. This controller supplies the starting values and receives the confirmed
	 * settings.
	 */
	private MainController controller;
	private Stage stage;
	
	@FXML
	private TextField txtOffsetX;
	@FXML
	private TextField txtOffsetY;
	@FXML
	private TextField txtOffsetHeight;
	@FXML
	private TextField txtVertsIndex;
	
	/**
	 * Every field is checked for emptiness first, so one alert can list all empty fields together.
	 * Parsing happens only when no field is empty.
	 */
	@FXML
	private void onOk(ActionEvent actionEvent) {
		
		String errorMsg = "";
		int offsetX = 0;
		int offsetY = 0;
		int offsetHeight = 0;
		int vertsIndex = 0;
		
		if (txtOffsetX.getText().length() == 0) {
			errorMsg += "Offset X must not be empty!\r\n";
		}
		
		if (txtOffsetY.getText().length() == 0) {
			errorMsg += "Offset Y must not be empty!\r\n";
		}
		
		if (txtOffsetHeight.getText().length() == 0) {
			errorMsg += "Offset Height must not be empty!\r\n";
		}
		
		if (txtVertsIndex.getText().length() == 0) {
			errorMsg += "Verts Index must not be empty!\r\n";
		}
		
		if (errorMsg.length() == 0) {
			// The first field that fails to parse skips the rest, and a single message covers them
			// all. For example, "1-2" passes the input filter but fails here.
			try {
				offsetX = Integer.parseInt(txtOffsetX.getText());
				offsetY = Integer.parseInt(txtOffsetY.getText());
				offsetHeight = Integer.parseInt(txtOffsetHeight.getText());
				vertsIndex = Integer.parseInt(txtVertsIndex.getText());
			} catch (NumberFormatException e) {
				errorMsg += "Values must be whole numbers!\r\n";
			}
		}
		
		// On any error the dialog stays open and the main controller keeps its previous settings.
		if (errorMsg.length() != 0) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.initStyle(StageStyle.UTILITY);
			alert.setTitle("Invalid input");
			alert.setHeaderText(null);
			alert.setContentText(errorMsg);
			alert.showAndWait();
			return;
		}
		
		controller.setExportSettings(new ExportSettings(offsetX, offsetY, offsetHeight, vertsIndex));
		stage.hide();
		
	}
	@FXML
	private void onCancel() {
		stage.hide();
	}
	
	/**
	 * The fields are filled before the listeners are attached, so the starting text is not
	 * filtered.
	 */
	public void init(MainController controller, Stage stage) {
		
		this.controller = controller;
		this.stage = stage;
		
		ExportSettings exportSettings = controller.getExportSettings();
		txtOffsetX.setText("" + exportSettings.getOffsetX());
		txtOffsetY.setText("" + exportSettings.getOffsetY());
		txtOffsetHeight.setText("" + exportSettings.getOffsetHeight());
		txtVertsIndex.setText("" + exportSettings.getVertsIndex());
		
		txtOffsetX.textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Text that is not a minus followed by digits is reduced to its minus signs and
				// digits, so "1a2" becomes "12". The resulting setText fires this listener again,
				// and the filtered text then maps to itself.
				if (!newValue.matches("-\\d*")) {
					txtOffsetX.setText(newValue.replaceAll("[^-\\d]", ""));
			    }
			}
			
		});
		
		// The remaining three fields get the same filter as Offset X.
		txtOffsetY.textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.matches("-\\d*")) {
					txtOffsetY.setText(newValue.replaceAll("[^-\\d]", ""));
			    }
			}
			
		});
		
		txtOffsetHeight.textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.matches("-\\d*")) {
					txtOffsetHeight.setText(newValue.replaceAll("[^-\\d]", ""));
			    }
			}
			
		});
		
		txtVertsIndex.textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.matches("-\\d*")) {
					txtVertsIndex.setText(newValue.replaceAll("[^-\\d]", ""));
			    }
			}
			
		});
		
	}
	
}
