/*
 * Callback interface that receives a list of selected photo path strings.
 */
package photo.select.library.inter;

import java.util.List;

public interface PictuerSelecterListener {

    void onPictuerSelected(List<String> photopath);

}
