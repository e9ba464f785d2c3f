/*
 * Stand-in for the image picker library's own FileProvider (see ImagePicker.java): a subclass, so
 * that it can be declared next to the app's FileProvider, sharing the camera pictures that
 * ImagePickerActivity asks for (res/xml/image_picker_provider_paths.xml).
 */
package com.github.dhaval2404.imagepicker;

import androidx.core.content.FileProvider;

public class ImagePickerFileProvider extends FileProvider {
}
