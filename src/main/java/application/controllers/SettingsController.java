/*
 * Edits the map's width, height and border offset that MainController holds. init has to run
 * before either button is used: it stores the controller and the stage, makes each of the three
 * fields drop every character but digits as it changes, then fills them with the controller's
 * current values. onOk gathers one line per empty field into a single error alert and keeps the
 * dialog open. Otherwise it passes the three numbers to the controller, has it resize the scene
 * and hides the stage, while onCancel only hides it.
 */
package application.controllers;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Dialog for the map's width, height and border offset.
 */
public class SettingsController {
	
	private MainController controller;
	private Stage stage;
	
	@FXML
	private TextField txtWidth;
	@FXML
	private TextField txtHeight;
	@FXML
	private TextField txtOffset;
	
	@FXML
	private void onOk(ActionEvent actionEvent) {
		
		String errorMsg = "";
		
		if (txtWidth.getText().length() == 0) {
			errorMsg += "Width must not be empty!\r\n";
		}
		
		if (txtHeight.getText().length() == 0) {
			errorMsg += "Height must not be empty!\r\n";
		}
		
		if (txtOffset.getText().length() == 0) {
			errorMsg += "Offset must not be empty!\r\n";
		}
		
		if (errorMsg.length() != 0) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.initStyle(StageStyle.UTILITY);
			alert.setTitle("Invalid input");
			alert.setHeaderText(null);
			alert.setContentText(errorMsg);
			alert.showAndWait();
			return;
		}
		
		// The digit filter from init lets only digits through, so typing "1x500" ends up as 1500
		// here.
		controller.setWidth(Integer.parseInt(txtWidth.getText()));
		controller.setHeight(Integer.parseInt(txtHeight.getText()));
		controller.setOffset(Integer.parseInt(txtOffset.getText()));
		controller.updateSceneDimensions();
		stage.hide();
		
	}
	@FXML
	private void onCancel() {
		stage.hide();
	}
	
	public void init(MainController controller, Stage stage) {
		
		this.controller = controller;
		this.stage = stage;
		
		for (TextField field : new TextField[] { txtWidth, txtHeight, txtOffset }) {
			field.textProperty().addListener(new ChangeListener<String>() {
				
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// Only digits are kept, as none of the three values can be negative.
					field.setText(newValue.replaceAll("[^\\d]", ""));
				}
				
			});
		}
		
		txtWidth.setText("" + controller.getWidth());
		txtHeight.setText("" + controller.getHeight());
		txtOffset.setText("" + controller.getOffset());
		
	}
	
}
