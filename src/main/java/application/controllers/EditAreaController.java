package application.controllers;

import formats.Area;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.stage.StageStyle;

/**
 * Dialog for one area's name and colour. On OK the area is changed in place, the dialog hides and
 * the area is handed to the parent list dialog.
 */
public class EditAreaController
{
	private EditAreasController parentController;
	private Area area;
	@FXML
    private TextField textField;
    @FXML
    private ColorPicker colorPicker;

    public void init(EditAreasController parentController, Area area)
	{
		this.parentController=parentController;
		this.area=area;
		textField.setText(area.getName());
		colorPicker.setValue(area.getColor());
	}
    
    @FXML
    private void okClicked(ActionEvent actionEvent)
    {
    	// A blank or whitespace-only name is rejected, but an accepted name is stored untrimmed.
    	if(textField.getText().trim().length()==0)
    	{
    		Alert alert = new Alert(Alert.AlertType.WARNING);
	        alert.initStyle(StageStyle.UTILITY);
			alert.setTitle("Warning!");
			alert.setHeaderText(null);
			alert.setContentText("Name must not be empty!");
			alert.showAndWait();
			return;
    	}
    	area.setName(textField.getText());
    	area.setColor(colorPicker.getValue());
    	textField.getScene().getWindow().hide();
    	parentController.updateArea(area);
    }
}
