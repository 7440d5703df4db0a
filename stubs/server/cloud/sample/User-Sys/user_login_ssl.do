{"result":0}
