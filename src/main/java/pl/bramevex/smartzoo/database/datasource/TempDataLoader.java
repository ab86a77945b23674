/*
 * Seeds the AR database with fixed sample data through ARDataSource. It builds two PoiGroup
 * objects in memory: the first holds five animal POIs, each with its own Coordinate and
 * DetailsObject, and the second holds none. The constructor does all the work at once, and the
 * data is written only when the data source reports that the database was just created, so later
 * runs leave existing rows alone. Failures are printed, not thrown.
 */
package pl.bramevex.smartzoo.database.datasource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.poi.Poi;
import pl.bramevex.smartzoo.model.poi.PoiGroup;

public class TempDataLoader {

    /**
     * Constructing the object has the side effect of opening the database and possibly filling it.
     */
    public TempDataLoader(Context context){
        completeDB(context);
    }

    /**
     * The finally block closes the data source on every path, including when open throws; on the
     * creation path close has also already been called right after writing.
     */
    private void completeDB(Context context) {

        List<PoiGroup> listOfPoiGroup = null;

        ARDataSource dataSourceAR = null;

        try {
            // The sample list is built before the database is opened, since building it needs no
            // database access.
            listOfPoiGroup = completeDBWithARData();
            dataSourceAR = new ARDataSource(context);
            dataSourceAR.open();

            // fill the database only right after it was created
            if (dataSourceAR.getWasCreatedDB()) {
                // The result of createAllPoi is ignored, so a failed write shows only in the
                // printed stack traces.
                dataSourceAR.createAllPoi(listOfPoiGroup);
                dataSourceAR.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dataSourceAR != null) dataSourceAR.close();
        }
    }

    /**
     * Returns two groups. The ids set here are not what gets stored, because createPoiGroup
     * replaces them with the ids of the inserted rows.
     */
    private List<PoiGroup> completeDBWithARData() {
        List<PoiGroup> listOfPoiGroup = new ArrayList<PoiGroup>();

        PoiGroup tempPoiGroup = new PoiGroup();

        // first group
        tempPoiGroup.setId(1);
        tempPoiGroup.setName("animal");

        Coordinate tempCoordinate = new Coordinate();
        tempCoordinate.setX(52.412040);
        tempCoordinate.setY(16.898453);
        // Every sample coordinate has z = 0.0.
        tempCoordinate.setZ(0.0);

        DetailsObject tempDetailsObject = new DetailsObject();
        tempDetailsObject.setName("Słoń afrykański");
        tempDetailsObject.setName2("Elephant");
        tempDetailsObject.setDesc("Słoń jest bardzo dużym zwierzakiem \n\nSampleton, Example Street 1");
        tempDetailsObject.setObject_type("object_type");
        // Every sample object has object_group_id -1, object_type "object_type" and is inactive;
        // createDetailsObject stores the inactive flag as 0.
        tempDetailsObject.setObject_group_id(-1);
        tempDetailsObject.setIsActive(false);

        Poi tempPoi = new Poi();
        tempPoi.setName("Słoń");
        // Every sample POI has level 1 and is inactive, stored as active = 0 by createPoiItem.
        tempPoi.setLevel(1);
        tempPoi.setIsActive(false);
        tempPoi.setCoordinate(tempCoordinate);
        tempPoi.setDetailsObject(tempDetailsObject);

        tempPoiGroup.addElemToListOfPoi(tempPoi);

        // second poi
        tempCoordinate = new Coordinate();
        tempCoordinate.setX(52.415325);
        tempCoordinate.setY(16.900663);
        tempCoordinate.setZ(0.0);

        tempDetailsObject = new DetailsObject();
        tempDetailsObject.setName("Żyrafa długoszyjna");
        tempDetailsObject.setName2("Giraffe");
        tempDetailsObject.setDesc("Żyrafa ma bardzo dluga szyje \n\nSampleton, Example Street 2");
        tempDetailsObject.setObject_type("object_type");
        tempDetailsObject.setObject_group_id(-1);
        tempDetailsObject.setIsActive(false);

        tempPoi = new Poi();
        tempPoi.setName("Żyrafa");
        tempPoi.setLevel(1);
        tempPoi.setIsActive(false);
        tempPoi.setCoordinate(tempCoordinate);
        tempPoi.setDetailsObject(tempDetailsObject);

        tempPoiGroup.addElemToListOfPoi(tempPoi);

        // third poi
        tempCoordinate = new Coordinate();
        tempCoordinate.setX(52.414802);
        tempCoordinate.setY(16.894290);
        tempCoordinate.setZ(0.0);

        tempDetailsObject = new DetailsObject();
        tempDetailsObject.setName("Tygrys Sybersyjski");
        tempDetailsObject.setName2("Tiger");
        tempDetailsObject.setDesc("Tygrys jest pomarańczowy w czarne pręgi \n\nSampleton, Example Street 3");
        tempDetailsObject.setObject_type("object_type");
        tempDetailsObject.setObject_group_id(-1);
        tempDetailsObject.setIsActive(false);

        tempPoi = new Poi();
        tempPoi.setName("Tygrys");
        tempPoi.setLevel(1);
        tempPoi.setIsActive(false);
        tempPoi.setCoordinate(tempCoordinate);
        tempPoi.setDetailsObject(tempDetailsObject);

        tempPoiGroup.addElemToListOfPoi(tempPoi);

        // fourth poi
        tempCoordinate = new Coordinate();
        tempCoordinate.setX(52.411922);
        tempCoordinate.setY(16.904461);
        tempCoordinate.setZ(0.0);

        tempDetailsObject = new DetailsObject();
        tempDetailsObject.setName("Czerwonaki Chilijskie");
        tempDetailsObject.setName2("flamingo");
        tempDetailsObject.setDesc("Flaming jest cay różowy \n\nSampleton, Example Street 3");
        tempDetailsObject.setObject_type("object_type");
        tempDetailsObject.setObject_group_id(-1);
        tempDetailsObject.setIsActive(false);

        tempPoi = new Poi();
        tempPoi.setName("Flaming");
        tempPoi.setLevel(1);
        tempPoi.setIsActive(false);
        tempPoi.setCoordinate(tempCoordinate);
        tempPoi.setDetailsObject(tempDetailsObject);

        tempPoiGroup.addElemToListOfPoi(tempPoi);

        // fifth poi
        tempCoordinate = new Coordinate();
        tempCoordinate.setX(52.405810);
        tempCoordinate.setY(16.932589);
        tempCoordinate.setZ(0.0);

        tempDetailsObject = new DetailsObject();
        tempDetailsObject.setName("Wielbłąd dwugarbny");
        tempDetailsObject.setName2("Camel");
        tempDetailsObject.setDesc("Wielbłąd ma dwa garby \n\nSampleton, Example Street 4");
        tempDetailsObject.setObject_type("object_type");
        tempDetailsObject.setObject_group_id(-1);
        tempDetailsObject.setIsActive(false);

        tempPoi = new Poi();
        tempPoi.setName("Wielbłąd");
        tempPoi.setLevel(1);
        tempPoi.setIsActive(false);
        tempPoi.setCoordinate(tempCoordinate);
        tempPoi.setDetailsObject(tempDetailsObject);

        tempPoiGroup.addElemToListOfPoi(tempPoi);

        // The first group is added to the list only after all five of its POIs are attached.
        listOfPoiGroup.add(tempPoiGroup);


        // second poi group
        tempPoiGroup = new PoiGroup();
        // createPoiGroup replaces the id set here with the group's row id, which its items take as
        // poi_group_id in createAllPoi. This group is added without POIs, so only its group row is
        // written.
        tempPoiGroup.setId(2);
        tempPoiGroup.setName("dodatki");

        listOfPoiGroup.add(tempPoiGroup);



        return listOfPoiGroup;
    }
}
