/*
 * Drop-down that assigns one area to one sector. init fills it with the service's areas and draws
 * each entry with the area's name on the area's colour. It preselects the sector's current area
 * and only then adds the listener, so the preselection does not count as a choice. Any later
 * change of value sets that area as the sector's new area and closes the window.
 */
package application.controllers;

import application.Service;

import formats.Area;
import formats.Sector;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.stage.Stage;
import javafx.util.Callback;

public class EditSectorAreaController
{
	@FXML
	private ComboBox<Area> comboBox;
	private Service service;
	
	public void init(MainController controller, Stage stage, Sector sector)
	{
		this.service=controller.getService();
		Area area = sector.getArea();
		List<Area> areas = service.getAreas();
		// The wrapper is backed by the service's list, so the combo box shows that list's current
		// entries.
		ObservableList<Area> observableList=FXCollections.observableList(areas);
		comboBox.setItems(observableList);
		comboBox.setCellFactory(new Callback<ListView<Area>, ListCell<Area>>()
		{
            @Override
            public ListCell<Area> call(ListView<Area> p)
            {
                ListCell<Area> cell = new ListCell<Area>()
                {
                    @Override
                    protected void updateItem(Area item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if(!empty && item!=null)
                        {
                            setText(item.getName());
                            setBackground(new Background(new BackgroundFill(item.getColor(), CornerRadii.EMPTY, Insets.EMPTY)));
                        }
                        else
                        {
                            setGraphic(null);
                            setText(null);
                            // Clearing the background stops a reused empty cell from keeping the
                            // colour of its previous area.
                            setBackground(null);
                        }
                    }
                };

                return cell;
            }
        });
		// A sector without an area starts with nothing selected.
		if(area!=null)
			comboBox.getSelectionModel().select(area);
		comboBox.valueProperty().addListener(new ChangeListener<Area>()
        {
            @Override
            public void changed(ObservableValue<? extends Area> observable, Area oldValue, Area newValue)
            {
                // Every value change takes effect at once; there is no OK step.
                sector.setNewArea(newValue);
                stage.hide();
            }
        });
	}
}
