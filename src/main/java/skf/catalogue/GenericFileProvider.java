/*
 * Subclass of the AndroidX FileProvider with no added behaviour.
 */
package skf.catalogue;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
