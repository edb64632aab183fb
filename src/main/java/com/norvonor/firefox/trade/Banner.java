package com.norvonor.firefox.trade;

public class Banner
{

    private String title;
	private String link;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
		return link;
	}

	
	public void setLink(String link) {
		this.link = link;
	}
	
    public String getImageUrl() {
    	// Prepends "http:" to values not starting with "http" (a "//host/..." URL) and writes the
    	// result back, so later calls return it unchanged.
    	if(!(imageUrl+"").startsWith("http")){
    		imageUrl="http:"+imageUrl;
    	}
		return imageUrl;
	}

	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
