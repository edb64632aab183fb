package com.norvonor.firefox.trade;

public class ImageInfo
{
    private String name;
    private String description;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same rule as Banner.getImageUrl: values not starting with "http" get "http:" prepended and the
     * field is updated, so the prefix is added once.
     */
    public String getImageUrl() {
    	 if(!(imageUrl+"").startsWith("http")){
      		imageUrl="http:"+imageUrl;
      	}
        
		return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
